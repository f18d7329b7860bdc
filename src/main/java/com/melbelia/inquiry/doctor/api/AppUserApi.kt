/*
 * Builds JSON POST requests for paged user lists and for a single user looked up by txId. Each
 * call returns the awaitable from toParser, which yields a List<User> or a User, and nothing is
 * kept between calls.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.User
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * 患者
 */
object AppUserApi {

    fun getPatientList(page: Int) =
        RxHttp.postJson("/api/appUser/getPatientList")
            .add("page", page)
            .toParser(object : ResponseParser<List<User>>() {})

    /**
     * The name defaults to an empty string but is still added, so the key is always in the body.
     * getFansList behaves the same way.
     */
    fun getStudentList(page: Int, name: String = "") =
        RxHttp.postJson("/api/appUser/getStudentList")
            .add("page", page)
            .add("name", name)
            .toParser(object : ResponseParser<List<User>>() {})

    fun getFansList(page: Int, name: String = "") =
        RxHttp.postJson("/api/appUser/getFansList")
            .add("page", page)
            .add("name", name)
            .toParser(object : ResponseParser<List<User>>() {})

    fun getUserByTxId(txId: String) =
        RxHttp.postJson("/api/appUser/getByTxId")
            .add("txId", txId)
            .toParser(object : ResponseParser<User>() {})
}
