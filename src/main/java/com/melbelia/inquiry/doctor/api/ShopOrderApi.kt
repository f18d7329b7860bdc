package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Logistics
import com.melbelia.inquiry.doctor.api.response.Order
import com.pelvatro.base.network.rxhttp.parser.ResponseParser
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * getAfterSaleLogisticsRecord queries the after-sale endpoint, not the shop-order one, and takes
 * the same Logistics reply. Both logistics calls accept any id type. getOrderStatus returns a whole Order.
 */
object ShopOrderApi {
    /**
     * 获取订单详情
     */
    fun getClinicsShopOrderDetail(id: String): IAwait<Order> =
        RxHttp.postJson("/api/shopOrder/getClinicsShopOrderDetail")
            .add("id", id)
            .toParser(object : ResponseParser<Order>() {})

    /**
     * 获取订单状态
     */
    fun getOrderStatus(id: String): IAwait<Order> =
        RxHttp.postJson("/api/shopOrder/getOrderStatus")
            .add("id", id)
            .toParser(object : ResponseParser<Order>() {})

    //查询物流记录
    fun getLogisticsInfo(id:Any): IAwait<Logistics> =RxHttp.postJson("/api/shopOrder/getLogisticsInfo")
        .add("id",id)
        .toParser(object : ResponseParser<Logistics>() {})
    //查询售后物流记录
    fun getAfterSaleLogisticsRecord(id: Any): IAwait<Logistics> =RxHttp.postJson("/api/shopOrderAfterSale/getLogisticsRecord")
        .add("id",id)
        .toParser(object : ResponseParser<Logistics>() {})

}
