package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

/**
 * 删除药袋中的项目
 */
class PocketRemoveParser : ResponseParser<String>()
