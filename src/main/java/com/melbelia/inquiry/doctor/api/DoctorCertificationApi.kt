/*
 * Builds the doctor-certification requests: one function posts the submitted form, and one
 * property fetches the certification record with no body fields, building a new request each time
 * it is read.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.SubmitCertification
import com.melbelia.inquiry.doctor.api.response.Certification
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import com.pelvatro.base.util.stringKeyMap
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * 医生认证相关接口
 */
object DoctorCertificationApi {

    /**
     * 医生提交认证申请
     */
    fun submitCertification(submitCertification: SubmitCertification): IAwait<String> {
        // The form is sent as one nested object under doctorCertification, not as top-level
        // fields.
        return RxHttp.postJson("/api/doctor/submitCertification")
            .add("doctorCertification", submitCertification.stringKeyMap)
            .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 获取医生认证信息
     */
    val certificationInfo: IAwait<Certification>
        get() = RxHttp.postJson("/api/doctorCertification/getCertificationInfo")
            .toParser(object : ResponseParser<Certification>() {})
}
