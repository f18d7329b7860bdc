/*
 * Base for the drug order tabs that turns a tap on a list row into navigation to that order's
 * consultation details. Subclasses supply the list data. Only rows whose itemType is one of the
 * drug-order types react, and the consult type picks the screen that opens.
 */
package com.melbelia.inquiry.doctor.business

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.business.workbench.FreeClinicReplyDetailsActivity
import com.melbelia.inquiry.doctor.business.workbench.InquiryDetailsActivity

/**
 * 药品订单管理 Fragment
 */
abstract class DrugOrderManagementFragment : OrdersFragment() {

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // position indexes the adapter's current data list.
        val order = listAdapter.data[position]
        // An unknown itemType code ends the handler silently, as does an unknown consultType
        // below.
        val orderItemType = OrdersAdapter.ItemType.find(order.itemType) ?: return
        when (orderItemType) {
            OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT,
            OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_NOT_PURCHASED,
            OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_PAYMENT,
            OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_SHIP,
            OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_SHIPPED,
            OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_EVALUATION,
            OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_COMPLETED,
            OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_CANCELLED -> {
                val consultType =
                    Order.ConsultType.find(order.consultType) ?: return
                when (consultType) {
                    Order.ConsultType.IMAGE_TEXT,
                    Order.ConsultType.VOICE,
                    Order.ConsultType.VIDEO -> {
                        // Image-text, voice and video consultations open inquiry details by the
                        // consult order id, and nothing happens when consultOrder is null.
                        order.consultOrder?.let { consultOrder ->
                            InquiryDetailsActivity.start(
                                consultOrder.id
                            )
                        }
                    }
                    // Free clinic orders open the free clinic reply by the freeConsultation id,
                    // again only when it is present.
                    Order.ConsultType.FREE_CLINIC -> {
                        order.freeConsultation?.let { freeConsultation ->
                            FreeClinicReplyDetailsActivity.start(
                                freeConsultation.id
                            )
                        }
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

}
