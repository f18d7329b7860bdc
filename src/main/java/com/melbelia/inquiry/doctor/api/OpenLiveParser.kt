package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Live
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

/**
 * 开启直播间
 */
class OpenLiveParser : ResponseParser<Live>()
