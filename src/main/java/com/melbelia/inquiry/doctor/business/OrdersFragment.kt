/*
 * Shows a vertical list of orders and turns taps on each row's buttons into screen launches or
 * server calls. The fragment builds its own adapter and registers itself as the item and child
 * click listener, so every button tap lands in onItemChildClick. That handler looks up the row's
 * Order by position and branches on the tapped view id. Screens open with ids taken from the
 * order, its shop order or its clinic. The two approve buttons instead run network calls in
 * coroutines and then post a shared bus event carrying the order id.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ShopOrderAfterSaleApi
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.business.workbench.DrugOrderDetailsActivity
import com.melbelia.inquiry.doctor.business.workbench.EndConsultationActivity
import com.melbelia.inquiry.doctor.business.workbench.RefuseAfterSaleActivity
import com.melbelia.inquiry.doctor.business.workbench.ShipActivity
import com.melbelia.inquiry.doctor.business.workbench.ViewEvaluationActivity
import com.melbelia.inquiry.doctor.business.workbench.ViewLogisticsActivity
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.view.recyclerview.SpacesItemDecoration
import kotlinx.coroutines.Job

/**
 *
 * describe：订单列表
 */

abstract class OrdersFragment : CoroutineBaseListFragment<OrdersAdapter, Order>(),
    OnItemClickListener, OnItemChildClickListener {

    private var acceptOrderJob: Job? = null
    private var advisoryPatientJob: Job? = null
    /**
     * Holds the newest pass-audit launch; it is replaced on every tap and never cleared, and
     * joining a job that has already finished returns at once, so a lone tap runs without delay.
     */
    private var passApplyJob: Job? = null
    private var passRefundJob: Job? = null

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(context)
    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        // Rows are separated by 20 pt of spacing, converted to pixels with pt2px.
        return SpacesItemDecoration(context).setParam(R.color._00000000, pt2px(20f))
    }

    /**
     * A new adapter is built on each call, with this fragment set as both click listeners so row
     * taps reach the two handlers below.
     */
    override fun getAdapter(): OrdersAdapter {
        val adapter = OrdersAdapter()
        adapter.setOnItemClickListener(this)
        adapter.setOnItemChildClickListener(this)
        return adapter
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData(arguments: Bundle?) {

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // The tapped row's Order is read from the adapter's data at the click position before any
        // branch runs.
        val order: Order = listAdapter.data[position]
        when (view.id) {

            R.id.mFlOrderDrug -> {

                Log.e("我点击了发货", "11")
                // An itemType that find does not map leaves the tap ignored, and only the six
                // drug-order-management states open details; a missing shop order also aborts,
                // while a missing clinic passes an empty id.
                when (OrdersAdapter.ItemType.find(order.itemType) ?: return) {

                    OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_PAYMENT,
                    OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_SHIPPED,
                    OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_SHIP,
                    OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_PENDING_EVALUATION,
                    OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_COMPLETED,
                    OrdersAdapter.ItemType.DRUG_ORDER_MANAGEMENT_CANCELLED ->

                        DrugOrderDetailsActivity.start(
                            order.shopOrder?.id ?: return,
                            order.clinics?.id ?: ""
                        )

                    else -> return
                }
            }

            R.id.mTvOrderViewEvaluation -> {

                Log.e("我点击了查看评价", "order.id" + order.shopOrder?.id.toString())
                // Without a shop order the tap only logs and returns.
                ViewEvaluationActivity.start(order.shopOrder?.id ?: return)
            }
            // shopOrder must be non-null here, or the !! throws; a missing clinic passes an empty id.
            R.id.mTvOrderShip -> ShipActivity.start(
                order.shopOrder!!.id,
                order.clinics?.id ?: "",
                order.id
            )
            R.id.mTvOrderRefuseApply, R.id.mTvOrderRefuseRefund -> {


                // Both refusal buttons open the same screen with the order's own id, not its shop
                // order id.
                RefuseAfterSaleActivity.start(order.id)
            }
            R.id.mTvOrderPassApply -> {


                // An earlier pass-audit, maybe of another row, is left to finish; this one runs
                // after it, so at most one is in flight.
                val previous = passApplyJob
                passApplyJob = launch {
                    previous?.join()
                    ShopOrderAfterSaleApi.passAudit(order.id).await()
                    LiveEventBusHelper.postEvent("9383", order.id)
                }
            }
            R.id.mTvOrderPassRefund -> {
                // Same one-after-another rule as pass-audit; the shared event follows only a
                // successful passAfterSale.
                val previous = passRefundJob
                passRefundJob = launch {
                    previous?.join()
                    ShopOrderAfterSaleApi.passAfterSale(order.id).await()
                    LiveEventBusHelper.postEvent("9383", order.id)
                }
            }
            R.id.mTvOrderSelect -> {

                // appUser must be non-null here, or the !! throws.
                EndConsultationActivity.start(order.id, order.appUser!!)
            }
            R.id.tvCover -> {

                Log.e("我点击了cover","111")

            }

            R.id.tvLogistics -> {

                launch {
                    // The logistics screen opens from a coroutine and only when the order has a
                    // shop order id.
                    if (order.shopOrder?.id!=null){
                        ViewLogisticsActivity.start(order.shopOrder?.id,1)
                    }

                }

            }

        }
    }

    override fun onDebouchingClick(view: View) {

    }

}
