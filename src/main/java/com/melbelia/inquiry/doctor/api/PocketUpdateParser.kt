package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Drug
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

/**
 * 修改药袋
 */
class PocketUpdateParser : ResponseParser<Drug>()
