/*
 * Supplies after-sale orders to the list kept by OrdersFragment. getAwaitBlock fetches one page
 * for the current status and page number, and tags each order's itemType. Two LiveEventBus string
 * channels carry order ids, and each id triggers checkOrder, which refetches that order's detail
 * and replaces it in place in listAdapter. Tapping a row or its tvCover child opens
 * AfterSaleStatusActivity for the order. The companion builds the five concrete subclasses, which
 * add only a marker interface each.
 */
package com.melbelia.inquiry.doctor.business

import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ShopOrderAfterSaleApi
import com.melbelia.inquiry.doctor.api.request.GetDoctorAfterSaleListStatus
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.business.workbench.AfterSaleStatusActivity
import com.pelvatro.base.coroutine.launch
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

abstract class AfterSaleOrderFragment : OrdersFragment(), IAfterSaleOrder {

    /**
     * Job of the latest checkOrder reload. Each event replaces it, so only the most recent job can
     * later be cancelled.
     */
    private var checkOrderJob: Job? = null

    /**
     * Order id of the latest event, compared in checkOrder. Example: for events A, B, A, the first
     * A reload keeps running, because the stored id was B when the second A arrived.
     */
    private var checkOrderId: String? = null

    companion object {
        fun underReviewNewInstance(): AfterSaleOrderUnderReviewFragment {
            return AfterSaleOrderUnderReviewFragment()
        }

        fun passedNewInstance(): AfterSaleOrderPassedFragment {
            return AfterSaleOrderPassedFragment()
        }

        fun rejectedNewInstance(): AfterSaleOrderRejectedFragment {
            return AfterSaleOrderRejectedFragment()
        }

        fun pendingReturnNewInstance(): AfterSaleOrderPendingReturnFragment {
            return AfterSaleOrderPendingReturnFragment()
        }

        fun pendingReturnRefundNewInstance(): AfterSaleOrderPendingReturnRefundFragment {
            return AfterSaleOrderPendingReturnRefundFragment()
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Order> {
        return {
            ShopOrderAfterSaleApi
                    .getDoctorAfterSaleList(getDoctorAfterSaleListStatus, pageNumber)
                    .await()
                    .map {
                        // itemType is set from afterSaleOrderItemType before the list sees an
                        // order, and checkOrder does the same for reloaded details so replaced
                        // rows keep their type.
                        it.itemType = it.afterSaleOrderItemType
                        it
                    }
        }
    }


    /**
     * Both channels feed checkOrder in the same way. Observing with this fragment as lifecycle
     * owner ties delivery to its lifecycle.
     */
    override fun initEventBus() {
        LiveEventBus.get("9382", String::class.java)
            .observe(this, Observer {
                checkOrder(it)
            })

        LiveEventBus.get("9383", String::class.java)
            .observe(this, Observer {
                checkOrder(it)
            })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        Log.e("我点击了售后订单", "111")

        val id = listAdapter.data[position].id

        // Passed return-and-refund orders open with PASSED_RETURN instead of this fragment's
        // status. Every other order uses getDoctorAfterSaleListStatus.
        if ((listAdapter.data[position].status == Order.AfterSaleOrderStatus.PASSED.intValue) &&
            (listAdapter.data[position].type == Order.AfterSaleOrderType.RETURN_REFUND.intValue)) {
            AfterSaleStatusActivity.start(GetDoctorAfterSaleListStatus.PASSED_RETURN, id)
        } else {
            AfterSaleStatusActivity.start(getDoctorAfterSaleListStatus, id)
        }

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only a tvCover click opens the status screen, using the same status choice as
        // onItemClick.
        if (view.id == R.id.tvCover) {

            val id = listAdapter.data[position].id


            if ((listAdapter.data[position].status == Order.AfterSaleOrderStatus.PASSED.intValue) &&
                (listAdapter.data[position].type == Order.AfterSaleOrderType.RETURN_REFUND.intValue)) {
                AfterSaleStatusActivity.start(GetDoctorAfterSaleListStatus.PASSED_RETURN, id)
            } else {
                AfterSaleStatusActivity.start(getDoctorAfterSaleListStatus, id)
            }

        }
        // The base handler still runs for every child click, including tvCover.
        super.onItemChildClick(adapter, view, position)
    }

    private fun checkOrder(id: String) {
        if (this.checkOrderId == id) this.checkOrderJob?.cancel()
        this.checkOrderId = id
        // The earlier job is cancelled only when the new event is for the same order id, so a
        // reload for a different order id still finishes.
        this.checkOrderJob = launch {
            // Reload the matching order from the server and replace it in the list
            listAdapter
                    .data
                    .forEachIndexed { index, order ->
                        if (order.id == id) {
                            // Matching orders are fetched and swapped in at their index one after
                            // another. An id absent from the list reloads nothing.
                            ShopOrderAfterSaleApi.getDoctorAfterSaleDetail(order.id)
                                    .await()
                                    .let { it.itemType = it.afterSaleOrderItemType; listAdapter.setData(index, it) }
                        }
                    }
        }
    }

}
