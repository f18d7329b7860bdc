/*
 * Calls the free-consultation endpoints for listing, reading and replying to consultations. Each
 * method posts JSON through RxHttp and returns a parser typed to FreeClinic results or a String.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.FreeClinicReply
import com.melbelia.inquiry.doctor.api.request.FreeClinicStatus
import com.melbelia.inquiry.doctor.api.response.FreeClinic
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import com.pelvatro.base.util.stringKeyMap
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * 免费咨询API
 */
object FreeConsultationApi {

    /**
     * status is optional and is added as its intValue only when non-null, so leaving it out drops
     * the key from the body. page is always sent.
     */
    fun getList(status: FreeClinicStatus? = null, page: Int) = RxHttp.postJson("/api/freeConsultation/getList")
        .also { status?.let { status -> it.add("status", status.intValue) } }
        .add("page", page)
        .toParser(object : ResponseParser<List<FreeClinic>>() {})

    /**
     * Posts to getOneOfDoctorList, an endpoint distinct from getDetail, though both take an id and
     * return one FreeClinic.
     */
    fun getOneOfList(id: String) = RxHttp.postJson("/api/freeConsultation/getOneOfDoctorList")
        .add("id", id)
        .toParser(object : ResponseParser<FreeClinic>() {})

    fun getDetail(id: String) = RxHttp.postJson("/api/freeConsultation/getDetail")
        .add("id", id)
        .toParser(object : ResponseParser<FreeClinic>() {})

    /**
     * The reply is converted with stringKeyMap and sent nested under the freeConsultation key,
     * rather than spread into the top level of the body.
     */
    fun reply(freeClinicReply: FreeClinicReply) = RxHttp.postJson("/api/freeConsultation/reply")
        .add("freeConsultation", freeClinicReply.stringKeyMap)
        .toParser(object : ResponseParser<String>() {})

}
