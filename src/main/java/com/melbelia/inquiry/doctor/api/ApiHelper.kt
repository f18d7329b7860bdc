/*
 * Builds two JSON POST requests with no body parameters and parses each reply with a
 * ResponseParser, into an upload Token or a User from the monthly data endpoint.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Token
import com.melbelia.inquiry.doctor.api.response.User
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object ApiHelper {

    /**
     * The empty object body creates an anonymous subclass, so the type argument is kept in its
     * superclass signature instead of being erased.
     */
    fun getUploadToken() =
        RxHttp.postJson("/api/file/getUploadToken")
            .toParser(object : ResponseParser<Token>() {})

    fun getMyMonthData() =
        RxHttp.postJson("/api/doctor/getMyMonthData")
            .toParser(object : ResponseParser<User>() {})
}
