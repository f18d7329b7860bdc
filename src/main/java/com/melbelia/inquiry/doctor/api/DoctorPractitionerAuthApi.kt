/*
 * Submits the practitioner certification and fetches the stored certification info. Both calls
 * post JSON and return an IAwait bound to their own parser.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.SubmitCertification
import com.melbelia.inquiry.doctor.api.response.Certification
import com.pelvatro.base.util.stringKeyMap
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * 从业资格认证
 */
object DoctorPractitionerAuthApi {

    // 提交 资格认证
    fun submitCertification(submitCertification: SubmitCertification): IAwait<String> {
        // The stringKeyMap is nested under doctorPractitionerAuth, unlike
        // DoctorPocketApi.addGoods, which spreads its map at the top level.
        return RxHttp.postJson("/api/doctorPractitionerAuth/submitCertification")
                .add("doctorPractitionerAuth", submitCertification.stringKeyMap)
                .toParser(SubmitCertificationParser())
    }

    // 获取从业资格认证 认证信息
    fun getPractitionerAuthInfo(): IAwait<Certification> {
        // Sends an empty body; the reply parses as a Certification.
        return RxHttp.postJson("/api/doctorPractitionerAuth/getPractitionerAuthInfo")
                .toParser(PractitionerAuthInfoParser())
    }
}
