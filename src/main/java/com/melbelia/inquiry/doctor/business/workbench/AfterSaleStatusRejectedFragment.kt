/*
 * Shows a rejected after-sale request. initView asks getDoctorAfterSaleDetail to load the order in
 * a coroutine, which fills the text and avatar views and stores the drug list and image items in
 * fields. Only then does it run the callback that binds the drug RecyclerView and the nine-grid.
 * Because the callback reads those fields, it has to stay the last step. newInstance passes the
 * order id in the arguments under KEY_ORDER_ID.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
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
import com.pelvatro.base.view.ninegrid.nineGrid
import kotlinx.android.synthetic.main.fragment_after_sale_status_rejected.*
import kotlinx.coroutines.Job

/**
 * 售后已拒绝
 */
class AfterSaleStatusRejectedFragment : AfterSaleStatusFragment() {

    companion object {
        fun newInstance(id: String): AfterSaleStatusRejectedFragment {
            val args = Bundle()
            val fragment = AfterSaleStatusRejectedFragment()
            fragment.arguments = args
            // The bundle is attached before the id is put in, which still works because the
            // fragment keeps the same Bundle object.
            args.putString(KEY_ORDER_ID, id)
            return fragment
        }
    }

    /**
     * Holds the running load so that a repeated call cancels the earlier request before starting a
     * new one.
     */
    private var job: Job? = null
    private var list: List<Drug>? = null
    private var imageList: List<NineGrid>? = null

    private lateinit var rootView1: View

    /**
     * The returned value is still the layout id. apply only inflates a detached copy, whose
     * context is later used for the layout manager.
     */
    override fun bindLayout() = R.layout.fragment_after_sale_status_rejected.apply {
        rootView1 = layoutInflater.inflate(this, null)
    }

    override fun initView(savedInstanceState: Bundle?) {

        getDoctorAfterSaleDetail {

            // 1. 药品列表
            val drugsView = findViewById(R.id.mRvAfterSaleStatusDrugs) as RecyclerView
            drugsView.layoutManager = LinearLayoutManager(rootView1.context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // Uses the drug list that the loader stored just before it invoked this callback.
            drugsView.adapter = AfterSaleAdapter(list)

            // 9. 图片
            mIvNineGridRejected.setReleaseMode(false)
            // A null imageList skips rendering. Otherwise a mutable copy is passed to render.
            imageList?.toMutableList()?.let { mIvNineGridRejected.render(it) }
        }
    }

    private fun getDoctorAfterSaleDetail(block: () -> Unit) {
        job?.cancel()
        job = launch {
            // 1. 详情接口
            val order = ShopOrderAfterSaleApi.getDoctorAfterSaleDetail(orderId).await()
            // 2. 拒绝原因
            mTvRefuseReason.text = order.refuseReason
            // 3. 患者
            val appUser = order.appUser ?: User()
            imageLoader.with {
                url = appUser.avatar
                placeholder = R.color.defaultAvatar
            }.into(mCivOrderPatientAvatar)
            mTvOrderPatientInfo.text = listOf(
                appUser.name,
                appUser.gender.apiGender,
                "${appUser.birthday.apiAge}岁"
            ).getSplicePoint()
            mTvOrderAfterSaleTime.text = "${order.applyTime}售后"
            //订单号
            mTvOrderSn.text = "订单编号：${order.orderSn}"
            //机构
            val clinic = order.clinics ?: Clinic()
            mTvOrderClinicName.text = clinic.name
            //药品
            list = order.afterSaleOrderDrugList.toMutableList()
            //售后类型
            if (order.type == Order.AfterSaleOrderType.REFUND.intValue) {
                imageLoader.with {
                    url = R.drawable.ic_radio_s
                }.into(mViewAfterSaleStatusRefund)
            } else {
                imageLoader.with {
                    url = R.drawable.ic_radio_s
                }.into(mViewAfterSaleStatusReturnRefund)
            }
            //原因说明
            mTvReason.text = order.reason
            //图片原因
            imageList = order.images.splitSemicolon.map { it.nineGrid }
            // Runs only after the request has returned and all fields above are set.
            block()
        }
    }


}
