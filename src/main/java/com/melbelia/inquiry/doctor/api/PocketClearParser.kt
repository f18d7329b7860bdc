package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

/**
 * 清空药袋
 */
class PocketClearParser : ResponseParser<String>()
