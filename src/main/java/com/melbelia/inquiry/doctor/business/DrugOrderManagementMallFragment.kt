/*
 * Shared list logic for the two mall tabs. It pages orders from getListOfPlatform, filtered by the
 * subclass's shop type and by a consult type that arrives over the event bus. Every fetched order
 * is tagged as a drug-order row, so the base click handler opens its details.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.NormalPrescriptionApi
import com.melbelia.inquiry.doctor.api.request.GetListOfPlatformConsultType
import com.melbelia.inquiry.doctor.api.response.Order
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope

/**
 * 药品订单管理，商城 Fragment
 */
abstract class DrugOrderManagementMallFragment :
    DrugOrderManagementFragment(),
    IDrugOrderManagementMall {

    /**
     * 获取平台订单类型
     */
    private var getListOfPlatformConsultType: GetListOfPlatformConsultType? = null

    override fun initEventBus() {
        super.initEventBus()
        // Channel 9375 carries (tag, consult type) pairs. Both mall tabs listen on it, so the tag
        // check keeps one tab's selection from reaching the other.
        LiveEventBus
            .get("9375", Pair::class.java)
            .observe(
                this,
                { pair ->
                    val tag = pair.first as String
                    if (tag == selectedDrugOrderTypeTag) {
                        // A null second element clears the filter, and null is then passed to the
                        // API.
                        getListOfPlatformConsultType =
                            pair.second as GetListOfPlatformConsultType?
                        againDoBusiness()
                    }
                })
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Order>
        = {
            NormalPrescriptionApi.getListOfPlatform(
                getListOfPlatformShopType,
                getListOfPlatformConsultType,
                pageNumber
            ).await().map { order ->
                order.apply {
                    itemType = OrdersAdapter.ItemType
                        .DRUG_ORDER_MANAGEMENT
                        .intValue
                }
            }
        }

    companion object {

        /**
         * 创建药品订单管理，线上商城
         */
        fun onlineShoppingMallNewInstance() =
            DrugOrderManagementOnlineShoppingMallFragment()

        /**
         * 创建药品订单管理，中药商城
         */
        fun chineseMedicineMallNewInstance() =
            DrugOrderManagementChineseMedicineMallFragment()

    }

}
