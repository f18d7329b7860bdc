/*
 * Wraps the doctor consultation-service endpoints: opening and editing a service, listing the
 * doctor's services, reading open info by type and reading a service limit by id. Each function
 * builds its own JSON POST and returns an IAwait typed by an anonymous ResponseParser, so the code
 * shares no state and imposes no call order.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.GetOpenInfoType
import com.melbelia.inquiry.doctor.api.request.OpenService
import com.melbelia.inquiry.doctor.api.request.UpdateService
import com.melbelia.inquiry.doctor.api.response.Service
import com.melbelia.inquiry.doctor.api.response.ServiceLimit
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import com.pelvatro.base.util.stringKeyMap
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object DoctorConsultationApi {

    /**
     * 开启接诊
     */
    fun openService(openService: OpenService): IAwait<String> {
        // The OpenService object itself is the value here, whereas updateService below sends its
        // stringKeyMap under the same key.
        return RxHttp.postJson("/api/doctorConsultation/openService")
            .add("doctorConsultation", openService)
            .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 编辑开诊信息
     */
    fun updateService(updateService: UpdateService): IAwait<String> {
        return RxHttp.postJson("/api/doctorConsultation/updateService")
            .add("doctorConsultation", updateService.stringKeyMap)
            .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 获取医生开启的服务列表
     */
    fun getDoctorServiceList(): IAwait<List<Service>> {
        return RxHttp.postJson("/api/doctorConsultation/getDoctorServiceList")
            .toParser(object : ResponseParser<List<Service>>() {})
    }

    /**
     * 获取开诊信息
     */
    fun getOpenInfo(type: GetOpenInfoType): IAwait<Service> {
        // The type enum goes out as its integer value, not its name.
        return RxHttp.postJson("/api/doctorConsultation/getOpenInfo")
            .add("type", type.intValue)
            .toParser(object : ResponseParser<Service>() {})
    }

    /**
     * 获取医生服务上限
     */
    fun getServiceLimit(id: Long): IAwait<ServiceLimit> {
        // The limit is read from the doctorConsultSetting path rather than doctorConsultation,
        // keyed by a numeric id.
        return RxHttp.postJson("/api/doctorConsultSetting/get")
            .add("id", id)
            .toParser(object : ResponseParser<ServiceLimit>() {})
    }
}
