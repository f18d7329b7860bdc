/*
 * Builds the prescription requests: pushing a prescription, recording its shipment, and listing
 * orders from two sources with optional filters. Enum filters are sent as their intValue. A null
 * filter leaves its key out of the JSON body rather than sending null. Each call returns an IAwait
 * parsed by a ResponseParser subclass.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.GetListOfClinicsOrderStatus
import com.melbelia.inquiry.doctor.api.request.GetListOfClinicsTypeConsultType
import com.melbelia.inquiry.doctor.api.request.GetListOfPlatformConsultType
import com.melbelia.inquiry.doctor.api.request.GetListOfPlatformShopType
import com.melbelia.inquiry.doctor.api.request.PushProduct
import com.melbelia.inquiry.doctor.api.response.Order
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import com.pelvatro.base.util.stringKeyMap
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object NormalPrescriptionApi {

    fun pushPrescription(pushProduct: PushProduct): IAwait<String> {
        return RxHttp.postJson("/api/normalPrescription/pushPrescription")
            .add("normalPrescription", pushProduct.stringKeyMap)
            .toParser(object : ResponseParser<String>() {})
    }

    fun deliverClinicsPrescription(
            prescriptionId: String,
            logisticsCompanyId: String,
            expressNo: String
    ): IAwait<String> {
        return RxHttp.postJson("/api/normalPrescription/deliverClinicsPrescription")
            .add("prescriptionId", prescriptionId)
            .add("logisticsCompanyId", logisticsCompanyId)
            .add("expressNo", expressNo)
            .toParser(object : ResponseParser<String>() {})
    }

    /**
     * consultType has a default but comes before page, so a caller who skips it must pass page by
     * name, e.g. getListOfPlatform(shopType, page = 1).
     */
    fun getListOfPlatform(
            shopType: GetListOfPlatformShopType,
            consultType: GetListOfPlatformConsultType? = null,
            page: Int
    ): IAwait<List<Order>> {
        return RxHttp.postJson("/api/normalPrescription/getListOfPlatform")
            .add("shopType", shopType.intValue)
            .also {
                if (consultType != null) {
                    it.add("consultType", consultType.intValue)
                }
            }.add("page", page)
            .toParser(object : ResponseParser<List<Order>>() {})
    }

    fun getListOfClinics(
            consultType: GetListOfClinicsTypeConsultType? = null,
            orderStatus: GetListOfClinicsOrderStatus? = null,
            page: Int
    ): IAwait<List<Order>> {
        // The two filters are optional and independent of each other. With neither one given, the
        // body carries only page.
        return RxHttp.postJson("/api/normalPrescription/getListOfClinics")
            .also {
                if (consultType != null) {
                    it.add("consultType", consultType.intValue)
                }
            }.also {
                if (orderStatus != null) {
                    it.add("orderStatus", orderStatus.intValue)
                }
            }.add("page", page)
            .toParser(object : ResponseParser<List<Order>>() {})
    }
}
