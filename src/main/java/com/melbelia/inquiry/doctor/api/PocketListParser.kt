package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Pocket
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

/**
 * 药袋列表
 */
class PocketListParser : ResponseParser<Pocket>()
