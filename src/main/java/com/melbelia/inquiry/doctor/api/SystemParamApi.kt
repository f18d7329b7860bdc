/*
 * Fetches single system parameters by JSON POST with no request fields, and parses each reply as a
 * SystemParam.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.SystemParam
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object SystemParamApi {
    /**
     * Both calls share the SystemParam reply type and differ only in path.
     */
    fun getCanReConsult(): IAwait<SystemParam> = RxHttp.postJson("/api/systemParam/getCanReConsult")
        .toParser(object : ResponseParser<SystemParam>() {})
    fun getAliPayQuerySign(): IAwait<SystemParam> = RxHttp.postJson("/api/systemParam/getAliPayQuerySign")
        .toParser(object : ResponseParser<SystemParam>() {})


}
