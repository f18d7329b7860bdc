/*
 * Shows the details of an after-sale order that has passed. A coroutine loads the order by orderId
 * and fills the patient, time, order number, clinic, reason and the refund or return-and-refund
 * marker straight into the view. It also stores the drug list and the image entries in fields. The
 * callback from initView binds the RecyclerView adapter and renders the nine-grid only after that
 * load completes, because both views read those fields.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ShopOrderAfterSaleApi
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.NineGrid
import com.pelvatro.base.view.ninegrid.NineGridView
import com.pelvatro.base.view.ninegrid.nineGrid

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.Job

class AfterSaleStatusPassedFragment : AfterSaleStatusFragment() {


    /**
     * Null until a load finishes; if it is still null when the callback runs, the grid renders
     * nothing.
     */
    private var imageList: List<NineGrid>? = null
    private var job: Job? = null
    /**
     * Replaced by a mutable copy of the order's drug list during the load; the adapter receives
     * whatever list is held when the callback runs.
     */
    private var list: MutableList<Drug>? = mutableListOf()
    /**
     * A separate inflation of the same layout, used only for its context when building the layout
     * manager; the views filled below are looked up through findViewById and requireView, not
     * through this instance.
     */
    private lateinit var rootView1: View

    companion object {
        fun newInstance(id: String): AfterSaleStatusPassedFragment {
            val args = Bundle()
            val fragment = AfterSaleStatusPassedFragment()
            // The id is placed under KEY_ORDER_ID in the arguments so the loaded order matches the
            // one the caller chose.
            args.putString(KEY_ORDER_ID, id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun bindLayout(): Int {
        rootView1 = layoutInflater.inflate(R.layout.fragment_after_sale_status_passed, null)
        return R.layout.fragment_after_sale_status_passed
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The list and grid are set up inside the callback, since list and imageList hold data
        // only after the request returns.
        getDoctorAfterSaleDetail {
            val mRvAfterSaleStatusDrugs =
                findViewById(R.id.mRvAfterSaleStatusDrugs) as RecyclerView
            mRvAfterSaleStatusDrugs.run {
                layoutManager = LinearLayoutManager(rootView1.context).apply {
                    orientation = LinearLayoutManager.VERTICAL
                }
                adapter = AfterSaleAdapter(list)
            }
            val mIvNineGridPassed =
                requireView().findViewById<NineGridView>(R.id.mIvNineGridPassed)
            mIvNineGridPassed.setReleaseMode(false)
            // A mutable copy of the entries is passed to render.
            imageList?.toMutableList()?.let { mIvNineGridPassed.render(it) }
        }

    }

    /**
     * 获取售后详情
     * */
    private fun getDoctorAfterSaleDetail(block: () -> Unit) {
        // Cancelling the earlier job keeps two loads from both writing into the same views.
        job?.cancel()
        job = launch {
            ShopOrderAfterSaleApi.getDoctorAfterSaleDetail(orderId)
                .await()
                .also { order ->
                    val appUser = order.appUser ?: User()

                    val mCivOrderPatientAvatar =
                        requireView().findViewById<CircleImageView>(R.id.mCivOrderPatientAvatar)
                    imageLoader.with {
                        url = appUser.avatar
                        placeholder = R.color.defaultAvatar
                    }.into(mCivOrderPatientAvatar)

                    val mTvOrderPatientInfo =
                        requireView().findViewById<TextView>(R.id.mTvOrderPatientInfo)
                    // Name, gender text and age with the 岁 suffix are joined into one line by
                    // getSplicePoint.
                    mTvOrderPatientInfo.text = listOf(
                            appUser.name,
                            appUser.gender.apiGender,
                            appUser.birthday.apiAge.toString().plus("岁")
                        ).getSplicePoint()

                    val applyTime =
                        requireView().findViewById<TextView>(R.id.mTvOrderAfterSaleTime)
                    applyTime.text = order.applyTime.plus("售后")

                    val mTvOrderSn = requireView().findViewById<TextView>(R.id.mTvOrderSn)
                    mTvOrderSn.text = "订单编号：".plus(order.orderSn)

                    (order.clinics ?: Clinic()).run {
                        val mTvOrderClinicName =
                            requireView().findViewById<TextView>(R.id.mTvOrderClinicName)
                            mTvOrderClinicName.text = name
                    }
                    order.afterSaleOrderDrugList.toMutableList().apply {
                        list = this
                    }
                    // A type equal to REFUND's int value marks the refund icon; every other type
                    // marks the return-and-refund icon.
                    if (order.type == Order.AfterSaleOrderType.REFUND.intValue) {
                        val mViewAfterSaleStatusRefund =
                            requireView().findViewById<ImageView>(R.id.mViewAfterSaleStatusRefund)

                        imageLoader.with {
                            url = R.drawable.ic_radio_s
                        }.into(mViewAfterSaleStatusRefund)
                    } else {
                        val mViewAfterSaleStatusReturnRefund =
                            requireView().findViewById<ImageView>(R.id.mViewAfterSaleStatusReturnRefund)
                        imageLoader.with {
                            url = R.drawable.ic_radio_s
                        }.into(mViewAfterSaleStatusReturnRefund)
                    }
                    val mTvReason = requireView().findViewById<TextView>(R.id.mTvReason)
                    mTvReason.text = order.reason

                    // The images string is split on semicolons, and each piece becomes one grid
                    // entry.
                    order.images.splitSemicolon.map { url ->
                        url.nineGrid
                    }.also {
                        imageList = it
                    }
                    // Runs last, after list and imageList have both been assigned.
                    block()
                }
        }

    }
}
