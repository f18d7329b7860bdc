/*
 * Builds the doctor-side requests for reviewing prescriptions. Each method starts a JSON POST to a
 * fixed path and adds body fields. It returns an IAwait whose reply a ResponseParser reads as the
 * declared type. Optional arguments that are null are left out of the body rather than sent as
 * JSON null, and no state is kept between calls.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.GetDoctorReviewListStatus
import com.melbelia.inquiry.doctor.api.response.PrescriptionDrugAudit
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object PrescriptionDrugReviewApi {

    /**
     * 获取医生审核处方列表<br/>
     * status 为空时不提交该字段
     */
    fun getDoctorReviewList(page: Int, status: GetDoctorReviewListStatus? = null): IAwait<List<PrescriptionDrugAudit>> {
        return RxHttp.postJson("/api/prescriptionDrugReview/getDoctorReviewList")
            .apply {
                // A null status leaves the "status" key out, so only "page" is sent. Otherwise its
                // intValue is sent alongside the page number.
                status?.let { add("status", it.intValue) }
            }.add("page", page)
            .toParser(object : ResponseParser<List<PrescriptionDrugAudit>>() {})
    }

    /**
     * 医生处理处方审核<br/>
     *
     * @param id 字段名：[PrescriptionDrugAudit.id]
     * @param status 审核状态
     * @param refuseReason 拒绝原因，为空时不提交该字段
     */
    fun doctorManageReview(id: String, refuseReason: String?, status: Int): IAwait<String> {
        return RxHttp.postJson("/api/prescriptionDrugReview/doctorManageReview")
            .apply {
                add("id", id)
                add("status", status)
                // A null refuseReason leaves the key out, so the body then holds only id and
                // status.
                refuseReason?.let { add("refuseReason", refuseReason) }
            }
            .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 获取审方详情
     */
    fun getDoctorReviewDetail(id: String): IAwait<PrescriptionDrugAudit> {
        return RxHttp.postJson("/api/prescriptionDrugReview/getDoctorReviewDetail")
            .apply {
                add("id", id)
            }
            .toParser(object : ResponseParser<PrescriptionDrugAudit>() {})
    }

}
