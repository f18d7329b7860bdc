/*
 * Shows an after-sale request that awaits review. getDoctorAfterSaleDetail loads the detail in a
 * coroutine and fills the patient, order, clinic, type and reason views. It stores the drugs and
 * images in list and imageList, then calls back into initView, which builds the drug list, the
 * image grid and the button listeners from those fields. Refuse opens a separate screen. Agree
 * sends the approval, posts an event with the order id and closes the host activity.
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
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.NineGrid
import com.pelvatro.base.view.ninegrid.NineGridView
import com.pelvatro.base.view.ninegrid.nineGrid
import com.noober.background.view.BLTextView
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Job

class AfterSaleStatusUnderReviewFragment : AfterSaleStatusFragment() {

    /**
     * Assigned in bindLayout; the callback in initView reads its context, so bindLayout must have
     * run first or the lateinit access throws.
     */
    private lateinit var rootView1: View
    /**
     * Shared by the detail load and the approval request; each cancels the previous job before
     * starting, so only one of them runs at a time.
     */
    private var job: Job? = null

    /**
     * Both fields are replaced inside getDoctorAfterSaleDetail before its callback runs, so
     * initView reads the loaded values rather than these empty defaults.
     */
    private var list = listOf<Drug>()
    private var imageList: List<NineGrid> = listOf()

    companion object {
        // The order id travels in the fragment arguments under KEY_ORDER_ID.
        fun newInstance(id:String) =
            AfterSaleStatusUnderReviewFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ORDER_ID, id)
                }
            }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 获取售后详情
        getDoctorAfterSaleDetail {
            // This block runs only after the detail has loaded, so the adapter and grid get the
            // loaded data and the buttons have no listeners until then.
            val mRvAfterSaleStatusDrugs = findViewById<RecyclerView>(R.id.mRvAfterSaleStatusDrugs)
            mRvAfterSaleStatusDrugs.layoutManager = LinearLayoutManager(rootView1.context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            mRvAfterSaleStatusDrugs.adapter = AfterSaleAdapter(list)
            //图片
            val  mineGridView = requireView().findViewById<NineGridView>(R.id.mIvNineGridUnderReView)
            mineGridView.setReleaseMode(false)
            // The grid is handed a mutable copy of imageList.
            mineGridView.render(imageList.toMutableList())
            debouchingClick.applyDebouchingClickListener(
                requireView().findViewById<BLTextView>(R.id.mTvRefuse),
                requireView().findViewById<BLTextView>(R.id.mTvAgree)
            )
        }
    }

    override fun bindLayout(): Int {
        rootView1 = layoutInflater.inflate(R.layout.fragment_after_sale_status_under_review, null)
        return R.layout.fragment_after_sale_status_under_review
    }

    override fun onDebouchingClick(view: View) {
        // Matches the clicked view by comparing it with the two buttons found again in the current
        // view.
        when (view) {
            requireView().findViewById<BLTextView>(R.id.mTvRefuse) -> {
                RefuseAfterSaleActivity.start(orderId)
            }

            requireView().findViewById<BLTextView>(R.id.mTvAgree) -> {
                // Cancels a detail load that may still be running. The event and finish only
                // happen if passAudit completes without throwing.
                job?.cancel()
                job = launch {
                    ShopOrderAfterSaleApi.passAudit(orderId).await()
                    LiveEventBusHelper.postEvent("9383", orderId)
                    activity?.finish()
                }
            }
        }
    }

    private fun getDoctorAfterSaleDetail(block: () -> Unit) {
        job?.cancel()
        job = launch {
            // 获取售后详情
            val afterSale = ShopOrderAfterSaleApi.getDoctorAfterSaleDetail(orderId).await()
            // A missing user falls back to an empty User, so the fields below read its defaults.
            val appUser = afterSale.appUser ?: User()
            // 患者头像
            imageLoader.with {
                url = appUser.avatar
                placeholder = R.color.defaultAvatar
            }.into(requireView().findViewById<CircleImageView>(R.id.mCivOrderPatientAvatar))

            // 患者信息
            requireView().findViewById<TextView>(R.id.mTvOrderPatientInfo).text = listOf(appUser.name, appUser.gender.apiGender, "${appUser.birthday.apiAge}岁").getSplicePoint()

            // The apply time is shown with the after-sale suffix appended.
            requireView().findViewById<TextView>(R.id.mTvOrderAfterSaleTime).text="${afterSale.applyTime}售后"

            // 订单编号
            requireView().findViewById<TextView>(R.id.mTvOrderSn).text = "订单编号：${afterSale.orderSn}"

            // 所属诊所
            val clinic = afterSale.clinics ?: Clinic()
            requireView().findViewById<TextView>(R.id.mTvOrderClinicName).text = clinic.name

            list = afterSale.afterSaleOrderDrugList.toMutableList()

            // Only a type equal to the refund value marks the refund option; any other type marks
            // return-and-refund.
            if (afterSale.type == Order.AfterSaleOrderType.REFUND.intValue) {
                imageLoader.with {
                    url = R.drawable.ic_radio_s
                }.into(requireView().findViewById<ImageView>(R.id.mViewAfterSaleStatusRefund))
            } else {
                imageLoader.with {
                    url = R.drawable.ic_radio_s
                }.into(requireView().findViewById<ImageView>(R.id.mViewAfterSaleStatusReturnRefund))
            }

            requireView().findViewById<TextView>(R.id.mTvReason).text=afterSale.reason;
            // The semicolon-separated image string becomes one grid item per piece, for example
            // "a;b" gives two items.
            imageList = afterSale.images.splitSemicolon.map { it.nineGrid }
            // Called last, after every view above is filled and both list fields are set.
            block()
        }
    }


}
