/*
 * Wraps the doctor-side after-sale order endpoints as JSON POST calls. Each method names a fixed
 * path, adds its arguments as JSON fields and returns an IAwait that reads the reply through a
 * ResponseParser subclass for the expected type. Listing and detail return Order data. Refusing,
 * passing and auditing take an order id and return a String. Refusing also sends a reason.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.GetDoctorAfterSaleListStatus
import com.melbelia.inquiry.doctor.api.response.Order
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * The list call sends status as its intValue rather than the enum itself. passAfterSale and
 * passAudit are separate endpoints, each sent only the id. Their fully written RxHttp is the same
 * class as the import.
 */
object ShopOrderAfterSaleApi {

    /**
     * 获取售后订单列表
     */
    fun getDoctorAfterSaleList(status: GetDoctorAfterSaleListStatus, page: Int): IAwait<List<Order>> =
        RxHttp.postJson("/api/shopOrderAfterSale/getDoctorAfterSaleList")
            .add("status", status.intValue)
            .add("page", page)
            .toParser(object : ResponseParser<List<Order>>() {})

    /**
     * 获取售后订单详情
     */
    fun getDoctorAfterSaleDetail(id: String): IAwait<Order> =
        RxHttp.postJson("/api/shopOrderAfterSale/getDoctorAfterSaleDetail")
            .add("id", id)
            .toParser(object : ResponseParser<Order>() {})

    /**
     * 拒绝售后
     */
    fun refuseAfterSale(id: String, refuseReason: String): IAwait<String> =
        RxHttp.postJson("/api/shopOrderAfterSale/refuseAfterSale")
            .add("id", id)
            .add("refuseReason", refuseReason)
            .toParser(object : ResponseParser<String>() {})

    //通过售后
    fun passAfterSale(id: String): IAwait<String> =
        rxhttp.wrapper.param.RxHttp.postJson("/api/shopOrderAfterSale/passAfterSale")
            .add("id", id)
            .toParser(object : ResponseParser<String>() {})

    //审核通过
    fun passAudit(id: String): IAwait<String> =
        rxhttp.wrapper.param.RxHttp.postJson("/api/shopOrderAfterSale/passAudit")
            .add("id", id)
            .toParser(object : ResponseParser<String>() {})
}
