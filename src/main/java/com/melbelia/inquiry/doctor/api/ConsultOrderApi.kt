/*
 * Wraps the consultation-order endpoints as stateless functions. Each one builds a fresh RxHttp
 * JSON POST, adds its arguments as body fields and returns an IAwait typed by a ResponseParser.
 * Enum arguments go out as their intValue. Optional arguments are left out of the body, not sent
 * as null or zero.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.FinishConsultOrder
import com.melbelia.inquiry.doctor.api.request.GetDoctorConsultListStatus
import com.melbelia.inquiry.doctor.api.request.GetDoctorConsultListType
import com.melbelia.inquiry.doctor.api.request.GetUnderWayOrderListType
import com.melbelia.inquiry.doctor.api.response.Coupon
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.api.response.RemainTime
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import com.pelvatro.base.util.stringKeyMap
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object ConsultOrderApi {

    /**
     * 获取进行中的问诊订单列表
     */
    fun getUnderWayOrderList(type: GetUnderWayOrderListType, page: Int): IAwait<List<Order>> {
        // The anonymous ResponseParser subclass keeps the List<Order> type argument available at
        // runtime, so the parser knows its target type; every function here uses the same pattern.
        return RxHttp.postJson("/api/consultOrder/getUnderWayOrderList")
            .add("type", type.intValue)
            .add("page", page)
            .toParser(object : ResponseParser<List<Order>>() {})
    }

    /**
     * 接单
     */
    fun acceptOrder(orderId: String): IAwait<String> {
        return RxHttp.postJson("/api/consultOrder/acceptOrder")
            .add("orderId", orderId)
            .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 开始问诊
     */
    fun begin(id: String): IAwait<String> {
        return RxHttp.postJson("/api/consultOrder/begin")
            .add("id", id)
            .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 医生端问诊详情
     */
    fun getDoctorConsultDetail(id: String): IAwait<Order> {
        return RxHttp.postJson("/api/consultOrder/getDoctorConsultDetail")
            .add("id", id)
            .toParser(object : ResponseParser<Order>() {})
    }

    /**
     * 获取问诊订单列表
     */
    fun getDoctorConsultList(
        page: Int,
        status: GetDoctorConsultListStatus,
        type: GetDoctorConsultListType? = null
    ): IAwait<List<Order>> {
        // The builder is kept in a local so that type can be added conditionally; add mutates it
        // in place, which is why its return value is ignored below.
        val param = RxHttp.postJson("/api/consultOrder/getDoctorConsultList")
            .add("status", status.intValue)
        // A null type leaves the key out entirely, so getDoctorConsultList(1, status) sends only
        // status and page.
        type?.let { param.add("type", it.intValue) }
        param.add("page", page)
        return param.toParser(object : ResponseParser<List<Order>>() {})
    }

    /**
     * 结束问诊
     */
    fun finishConsultOrder(finishConsultOrder: FinishConsultOrder): IAwait<String> {
        // The whole form is nested under one consultOrder key as its stringKeyMap instead of being
        // spread into the top-level body.
        return RxHttp.postJson("/api/consultOrder/finishConsultOrder")
            .add("consultOrder", finishConsultOrder.stringKeyMap)
            .toParser(object : ResponseParser<String>() {})
    }

    /**
     * 问诊剩余时长
     */
    fun getRemainSeconds(id: Long, remainSeconds: Int = 0): IAwait<RemainTime> {
        // A remainSeconds of 0 means not supplied: getRemainSeconds(7) sends only id 7,
        // getRemainSeconds(7, 120) also sends 120, and an explicit 0 cannot be sent.
        return RxHttp.postJson("/api/consultOrder/getRemainSeconds")
            .add("id", id)
            .apply { if (remainSeconds != 0) add("remainSeconds", remainSeconds) }
            .toParser(object : ResponseParser<RemainTime>() {})
    }

    /**
     * 获取分享得券
     */
    fun getShareCoupon(): IAwait<Coupon> {
        // Sends an empty body, and it targets the coupon path even though it sits in this object.
        return RxHttp.postJson("/api/coupon/getShareCoupon")
            .toParser(object : ResponseParser<Coupon>() {})
    }
}
