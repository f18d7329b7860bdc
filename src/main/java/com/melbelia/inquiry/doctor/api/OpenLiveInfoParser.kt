package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Live
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

/**
 * 获取当前开启的直播间
 */
class OpenLiveInfoParser : ResponseParser<Live>()
