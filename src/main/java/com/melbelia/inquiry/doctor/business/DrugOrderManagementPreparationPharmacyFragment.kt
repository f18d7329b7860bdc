/*
 * Preparation pharmacy tab of drug order management. It pages orders from getListOfClinics,
 * filtered by a clinic consult type and an order status that each arrive on their own event bus
 * channel. Each fetched order's row type follows its shop order status. A shop order id posted on
 * a third channel drops the matching rows from the list.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.NormalPrescriptionApi
import com.melbelia.inquiry.doctor.api.request.GetListOfClinicsOrderStatus
import com.melbelia.inquiry.doctor.api.request.GetListOfClinicsTypeConsultType
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.business.workbench.DrugOrderManagementActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope

/**
 * 药品订单管理，制剂药 Fragment
 */
class DrugOrderManagementPreparationPharmacyFragment :
    DrugOrderManagementFragment(),
    IDrugOrderManagementPreparationPharmacy {

    companion object {

        /**
         * 创建药品订单管理，制剂药
         */
        fun newInstance() = DrugOrderManagementPreparationPharmacyFragment()

    }

    /**
     * 上面选择的线上互联网诊所、精品门诊类型
     */
    private var getListOfClinicsTypeConsultType: GetListOfClinicsTypeConsultType? = null

    /**
     * 选择的不同状态类型
     */
    private var getListOfClinicsOrderStatus: GetListOfClinicsOrderStatus? = null

    override fun initEventBus() {
        super.initEventBus()
        LiveEventBus
            .get("9375", Pair::class.java)
            .observe(
                this,
                { pair ->
                    val tag = pair.first as String
                    // The mall tabs post on this channel too: only types posted for this tab are applied.
                    if (tag == DrugOrderManagementActivity.PreparationPharmacyFragment::class.java.name) {
                        // Kept until the next pair for this tab arrives; a null value removes the
                        // consult type filter from later fetches.
                        getListOfClinicsTypeConsultType =
                            pair.second as GetListOfClinicsTypeConsultType?
                        againDoBusiness()
                    }
                })
        // Channel 9376 carries (tag, order status) pairs and uses the same tag check as above.
        LiveEventBus
            .get(
                "9376", Pair::class.java
            )
            .observe(
                this, { pair ->
                    val tag = pair.first as String
                    if (tag == DrugOrderManagementActivity.PreparationPharmacyFragment::class.java.name) {
                        getListOfClinicsOrderStatus =
                            pair.second as GetListOfClinicsOrderStatus?
                        againDoBusiness()
                    }
                })
        // Channel 9386 carries a bare shop order id with no tab tag.
        LiveEventBus
            .get("9386", String::class.java)
            .observe(this, { shopOrderId ->
                checkOrder(shopOrderId)
            })
    }

    /**
     * 校验订单
     */
    private fun checkOrder(shopOrderId: String) {
        // Every row whose shop order id matches is passed to removeData, and rows without a shop
        // order never match.
        listAdapter.data.forEach { order ->
            if (order.shopOrder?.id == shopOrderId) {
                removeData(order)
            }
        }
    }

    /**
     * Reads both filters when the block runs, along with the base class's pageNumber.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Order>
        = {
            NormalPrescriptionApi.getListOfClinics(
                getListOfClinicsTypeConsultType,
                getListOfClinicsOrderStatus,
                pageNumber
            ).await().map { order ->
                order.apply {
                    // Orders without a shop order, or whose status code Status.find does not
                    // recognise, keep their itemType as received, so the click handler may ignore
                    // them.
                    shopOrder?.let { shopOrder ->
                        Order.ShopOrder.Status
                            .find(shopOrder.status)
                            ?.let { findStatus ->
                                itemType = findStatus
                                    .ordersAdapterItemType
                                    .intValue
                            }
                    }
                }
            }
        }

}
