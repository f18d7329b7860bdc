/*
 * Shows the pending-return stage of an after-sale order: view setup loads the doctor-side
 * after-sale detail, fills the patient, order, reason and shipping fields, then builds the drug
 * list and image grid from the loaded data. The detail load, the confirm action and the logistics
 * fetch share one job field, so starting any of them cancels whatever request is still in flight.
 * Confirming calls passAudit, posts an event carrying the order id and then finishes the hosting
 * activity.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ShopOrderAfterSaleApi
import com.melbelia.inquiry.doctor.api.ShopOrderApi
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.NineGrid
import com.pelvatro.base.view.ninegrid.nineGrid
import kotlinx.android.synthetic.main.fragment_after_sale_status_pending_retun.*
import kotlinx.coroutines.Job

class AfterSaleStatusPendingReturnFragment : AfterSaleStatusFragment() {

    /**
     * Assigned only inside getDoctorAfterSaleDetail, so it stays null until the detail response
     * arrives.
     */
    private var imageList: List<NineGrid>? = null

    /**
     * Shared by every stored request; each new launch cancels the previous one first.
     */
    private var job: Job? = null

    /**
     * Set from the order's drug list before the load callback runs, which then hands it to
     * AfterSaleAdapter.
     */
    private var list: MutableList<Drug>? = null

    override fun bindLayout(): Int {
        // Inflated separately so its context can be used for the drug list layout manager
        rootView1 = layoutInflater.inflate(R.layout.fragment_after_sale_status_pending_retun, null)
        return R.layout.fragment_after_sale_status_pending_retun // 加载布局
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvEnsureLogistics -> {
                // Cancelling here stops a still-running detail load, or an earlier confirm from a
                // repeated tap, before passAudit is sent.
                job?.cancel()
                job = launch {
                    ShopOrderAfterSaleApi.passAudit(orderId).await()
                    // Sent only after passAudit has returned, and before the activity is closed.
                    LiveEventBusHelper.postEvent("9383", orderId)
                    activity?.finish()
                }
            }
            mTvOrderViewLogistics -> {
                // Not stored in job, so this launch is neither cancelled by nor cancels the other
                // requests.
                launch {
                    ViewLogisticsActivity.start(orderId)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Views that need list and imageList are built in the callback because both fields are
        // filled only after the network response.
        getDoctorAfterSaleDetail {

            (findViewById(R.id.mRvAfterSaleStatusDrugs) as RecyclerView).run {
                // Uses the context of the view inflated in bindLayout.
                layoutManager = LinearLayoutManager(rootView1.context).apply { orientation = LinearLayoutManager.VERTICAL }
                adapter = AfterSaleAdapter(list)
            }

            mIvNineGridPendingReturn.run {
                setReleaseMode(false)
                // toMutableList hands render a fresh copy, and nothing is rendered while imageList
                // is null.
                imageList?.toMutableList()?.let { render(it) }
            }
            // Click handling is attached only after the detail has loaded, so the buttons do
            // nothing before then.
            applyDebouchingClickListener(debouchingClick, mTvEnsureLogistics, mTvOrderViewLogistics)

        }
    }

    /**
     * Assigned in bindLayout; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView1: View

    /**
     * Fetches shipping data into the same logistics text views that getDoctorAfterSaleDetail
     * writes, then runs block, and cancels the shared job first.
     */
    private fun getLogisticsInfo(block: () -> Unit) {
        job?.cancel()
        job = launch {
            val logistics = ShopOrderApi.getLogisticsInfo(orderId).await()
            mTvLogisticsCompany1.text = logistics.deliveryCompany
            mTvLogisticsOrderNumber1.text = logistics.expressNo
            mTvLogisticsAddress1.text = logistics.address
            mTvLogisticsPersonName1.text = "收货人：${logistics.receiver}"
            mTvLogisticsPersonPhone1.text = "收货人电话：${logistics.phone}"
            block()
        }
    }

    private fun getDoctorAfterSaleDetail(block: () -> Unit) {
        job?.cancel()
        job = launch {
            val order = ShopOrderAfterSaleApi.getDoctorAfterSaleDetail(orderId).await()
            // A missing appUser is replaced by a default User, so the avatar and info lines still
            // run.
            val user = order.appUser ?: User()

            mCivOrderPatientAvatar.run {
                imageLoader.with {
                    this.url = user.avatar
                    this.placeholder = R.color.defaultAvatar
                }.into(this)
            }

            mTvOrderPatientInfo.text = listOf(
                            user.name,
                            user.gender.apiGender,
                            "${user.birthday.apiAge}岁"
                    ).getSplicePoint()
            mTvOrderAfterSaleTime.text = order.applyTime + "售后"
            mTvOrderSn.text = "订单编号：" + order.orderSn
            val clinic = order.clinics ?: Clinic()
            mTvOrderClinicName.text = clinic.name

            list = order.afterSaleOrderDrugList.toMutableList()
            // A REFUND type marks the refund indicator; every other type marks the
            // return-and-refund indicator.
            if (order.type == Order.AfterSaleOrderType.REFUND.intValue){
                mViewAfterSaleStatusRefund.run {
                    imageLoader.with {
                        this.url = R.drawable.ic_radio_s
                    }.into(this)
                }
            }else{
                mViewAfterSaleStatusReturnRefund.run {
                    imageLoader.with {
                        this.url = R.drawable.ic_radio_s
                    }.into(this)
                }
            }


            mTvReason.text = order.reason
            // The semicolon-separated images string becomes one NineGrid per entry.
            imageList = order.images.splitSemicolon.map { it.nineGrid }

            // The callback runs here, before the logistics fields below are written.
            block()

            with(order){
                // Company and tracking number are blanked, so this section shows only the order's
                // own address, receiver, phone and remarks.
                mTvLogisticsCompany1.text = ""
                mTvLogisticsOrderNumber1.text = ""
                mTvLogisticsAddress1.text = fullAddress
                mTvLogisticsPersonName1.text = "收货人：$receiver"
                mTvLogisticsPersonPhone1.text = "收货人电话：$phone"
                mTvLogisticsTip1.text = "其他说明：${otherStatement}"
            }

        }
    }

    companion object {
        /**
         * The id is stored in the arguments under KEY_ORDER_ID.
         */
        fun newInstance(id: String) = AfterSaleStatusPendingReturnFragment().apply {
            this.arguments = Bundle().apply { putString(KEY_ORDER_ID, id) }
        }
    }
}
