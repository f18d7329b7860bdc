package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

/**
 * 提交上传物品
 */
class PocketAddGoodsParser : ResponseParser<String>()
