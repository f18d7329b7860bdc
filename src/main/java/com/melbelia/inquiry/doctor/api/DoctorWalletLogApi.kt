/*
 * Builds the request for a doctor's paged wallet log. The call posts one JSON body through RxHttp
 * and returns a parser typed to a list of BalanceDetails entries.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.GetWalletLogFlowType
import com.melbelia.inquiry.doctor.api.request.GetWalletLogType
import com.melbelia.inquiry.doctor.api.response.BalanceDetails
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * 医生余额API
 */
object DoctorWalletLogApi {

    /**
     * type and flowType are sent as their intValue. flowType is added inside also only when it is
     * non-null, so a null value leaves the flowType key out of the body entirely instead of
     * sending it as null.
     */
    fun getWalletLog(
        type: GetWalletLogType,
        start: String,
        end: String,
        page: Int,
        flowType: GetWalletLogFlowType? = null
    ) = RxHttp.postJson("/api/doctorWalletLog/getWalletLog")
        .add("type", type.intValue)
        .also { flowType?.let { flowType -> it.add("flowType", flowType.intValue) } }
        .add("start", start)
        .add("end", end)
        .add("page", page)
        .toParser(object : ResponseParser<List<BalanceDetails>>() {})

}
