/*
 * Submits a pharmacist qualification review and reads back its status. Each is a JSON POST whose
 * reply a ResponseParser turns into the declared type, and the two calls share no state.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.AuditInfo
import com.melbelia.inquiry.doctor.api.response.Certification
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import com.pelvatro.base.util.stringKeyMap
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object PrescriptionPharmacistAuditApi {

    /**
     * 资质审核提交<br/>
     */
    fun auditPharmacist(auditInfo: AuditInfo) : IAwait<String> {
        // The whole AuditInfo is nested as one object under the "auditInfo" key, in the form
        // stringKeyMap yields.
        return RxHttp.postJson("/api/prescriptionPharmacistAudit/auditPharmacist")
            .add("auditInfo", auditInfo.stringKeyMap)
                .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 获取审核状态
     */
    fun getAuditStatus(): IAwait<Certification> {
        return RxHttp.postJson("/api/prescriptionPharmacistAudit/getAuditStatus")
                .toParser(object : ResponseParser<Certification>() {})
    }

}
