/*
 * Loads one after-sale order's detail for the "pending return and refund" state and fills the
 * patient, order, reason, drug-list, image-grid and logistics views from it. The list, image grid
 * and click listeners are set up only inside the callback that runs after the detail request
 * succeeds. A single job slot is shared by the detail load, the logistics load and the
 * agree-refund request, so starting any of them cancels whichever is still running. Agreeing to
 * the refund posts an event with the order id and then closes the activity.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ShopOrderAfterSaleApi
import com.melbelia.inquiry.doctor.api.ShopOrderApi
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.melbelia.inquiry.doctor.api.response.Drug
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

import kotlinx.android.synthetic.main.fragment_after_sale_status_pending_returned_refunded.*
import kotlinx.coroutines.Job

//待退货退款
class AfterSaleStatusPendingReturnedRefundedFragment: AfterSaleStatusFragment() {

	companion object{
		fun newInstance(id: String):AfterSaleStatusPendingReturnedRefundedFragment{
			val fragment = AfterSaleStatusPendingReturnedRefundedFragment()
			val bundle = Bundle()
			// Putting the id in the arguments bundle keeps it available when the system recreates
			// the fragment.
			bundle.putString(KEY_ORDER_ID, id)
			fragment.arguments = bundle
			return fragment
		}
	}

	/**
	 * A separate inflation that is not the displayed view; it is used only as a context source for
	 * the layout manager.
	 */
	private lateinit var rootView1: View
	private var job: Job? = null
	/**
	 * Null until the detail load assigns it; the setup callback reads it.
	 */
	private var imageList: List<NineGrid>? = null
	private var list: MutableList<Drug>? = null


	override fun bindLayout(): Int {
		rootView1 = layoutInflater.inflate(R.layout.fragment_after_sale_status_pending_returned_refunded, null)
		return R.layout.fragment_after_sale_status_pending_returned_refunded
	}

	override fun initView(savedInstanceState: Bundle?) {
		// Views are wired only after the detail arrives, so a cancelled or failed load leaves the
		// list, grid and buttons unset.
		getDoctorAfterSaleDetail{
			mRvAfterSaleStatusDrugs.layoutManager = LinearLayoutManager(rootView1.context).apply {
				orientation = LinearLayoutManager.VERTICAL
			}
			mRvAfterSaleStatusDrugs.adapter = AfterSaleAdapter(list)

			mIvNineGridPendingReturnRefunded.apply {
				setReleaseMode(false)
				// A mutable copy of the list is passed to render.
				imageList?.let { render(it.toMutableList()) }
			}

			applyDebouchingClickListener(debouchingClick, mTvAgreeRefund, mTvOrderViewLogistics)
		}
	}

	override fun onDebouchingClick(view: View) {
		when (view) {
			mTvAgreeRefund -> {
				// This also cancels a detail load that is still running.
				job?.cancel()
				job = launch {
					// If this await throws, the event is not posted and the activity stays open.
					ShopOrderAfterSaleApi.passAfterSale(id = orderId).await()
					LiveEventBusHelper.postEvent("9383", orderId)
					activity?.finish()
				}
			}
			mTvOrderViewLogistics -> {
				// This launch is not stored in job, so later requests do not cancel it.
				launch {
					ViewLogisticsActivity.start(orderId)
				}
			}
			else -> {
			}
		}
	}

	/**
	 * Fills the same logistics views as the detail load, but uses address where the detail load
	 * uses fullAddress.
	 */
	private fun getLogisticsInfo(block: () -> Unit) {
		job?.cancel()
		job = launch {
			val result = ShopOrderApi.getLogisticsInfo(id = orderId).await()
			mTvLogisticsCompany2.text = result.deliveryCompany
			mTvLogisticsOrderNumber2.text = result.expressNo
			mTvLogisticsAddress2.text = result.address
			mTvLogisticsPersonName2.text = "收货人：${result.receiver}"
			mTvLogisticsPersonPhone2.text = "收货人电话：${result.phone}"
			block()
		}
	}

	private fun getDoctorAfterSaleDetail(block: () -> Unit) {
		job?.cancel()
		job = launch {
			val result = ShopOrderAfterSaleApi.getDoctorAfterSaleDetail(orderId).await()
			val userInfo = result.appUser ?: User()
			imageLoader.with {
				url = userInfo.avatar
				placeholder = R.color.defaultAvatar
			}.into(mCivOrderPatientAvatar)
			mTvOrderPatientInfo.text = listOf(
					userInfo.name,
					userInfo.gender.apiGender,
					"${userInfo.birthday.apiAge}岁"
			).getSplicePoint()
			mTvOrderAfterSaleTime.text = "${result.applyTime}售后"
			mTvOrderSn.text = "订单编号：${result.orderSn}"
			mTvOrderClinicName.text = (result.clinics ?: Clinic()).name
			list = result.afterSaleOrderDrugList.toMutableList()
			// A type of 1 marks the refund option; any other value marks return-and-refund.
			when (result.type) {
				1 -> {
					imageLoader.with { url = R.drawable.ic_radio_s }.into(mViewAfterSaleStatusRefund)
				}
				else -> {
					imageLoader.with { url = R.drawable.ic_radio_s }.into(mViewAfterSaleStatusReturnRefund)
				}
			}
			mTvReason.text = result.reason
			imageList = result.images.splitSemicolon.map { it.nineGrid }
			// The block runs before the logistics texts below are set.
			block()
			mTvLogisticsCompany2.text = result.deliveryCompany
			mTvLogisticsOrderNumber2.text = result.expressNo
			mTvLogisticsAddress2.text = result.fullAddress
			mTvLogisticsPersonName2.text = "收货人：${result.receiver}"
			mTvLogisticsPersonPhone2.text = "收货人电话：${result.phone}"
		}
	}
}
