/*
 * Shows the after-sale detail of an order whose return has passed review. getDoctorAfterSaleDetail
 * loads the detail and fills the patient, order, clinic, reason and logistics views. It keeps the
 * drug list and image items in fields, then runs a callback that initView uses to build the drug
 * list and the nine-grid. Both fetch methods share one job, so starting either cancels a fetch
 * still running.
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
import com.melbelia.inquiry.doctor.api.ShopOrderApi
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

class AfterSaleStatusPassedReturnFragment : AfterSaleStatusFragment() {
    /**
     * Current fetch coroutine. Each fetch method cancels it before launching, so at most one of
     * them runs at a time from this fragment.
     */
    private var job: Job? = null
    /**
     * Null until the detail loads. It is then filled from afterSaleOrderDrugList and handed to
     * AfterSaleAdapter inside the callback.
     */
    private var list: MutableList<Drug>? = null
    /**
     * Grid items built from the detail's images string. This stays null until the detail loads.
     */
    private var imageList: List<NineGrid>? = null

    companion object {
        /**
         * The id is stored in the arguments bundle under KEY_ORDER_ID, so it survives the fragment
         * being re-created.
         */
        fun newInstance(id: String): AfterSaleStatusPassedReturnFragment {
            val fragment = AfterSaleStatusPassedReturnFragment()
            val bundle = Bundle()
            bundle.putString(KEY_ORDER_ID, id)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Loads the logistics for orderId and writes carrier, tracking number, address, receiver and
     * phone into the views. It calls block only after those fields are set.
     */
    private fun getLogisticsInfo(block: () -> Unit) {
        job?.cancel()
        job = launch {
            ShopOrderApi.getLogisticsInfo(orderId).await().also {
                requireView().findViewById<TextView>(R.id.mTvLogisticsCompany3).text = it.deliveryCompany
                requireView().findViewById<TextView>(R.id.mTvLogisticsOrderNumber3).text = it.expressNo
                requireView().findViewById<TextView>(R.id.mTvLogisticsAddress3).text = it.address
                requireView().findViewById<TextView>(R.id.mTvLogisticsPersonName3).text = "收货人：${it.receiver}"
                requireView().findViewById<TextView>(R.id.mTvLogisticsPersonPhone3).text = "收货人电话：${it.phone}"
            }
            block()
        }
    }

    /**
     * Every view below is looked up inside the fetched detail's callback. block runs after list
     * and imageList are assigned but before the logistics fields are written.
     */
    private fun getDoctorAfterSaleDetail(block: () -> Unit) {
        job?.cancel()
        job = launch {
            ShopOrderAfterSaleApi.getDoctorAfterSaleDetail(orderId).await().also {
                requireView().apply {
                    // A missing appUser falls back to an empty User, so the avatar and info lines
                    // need no null checks.
                    val patient = it.appUser ?: User()
                    imageLoader.with {
                        url = patient.avatar
                        placeholder = R.color.defaultAvatar
                    }.into(findViewById<CircleImageView>(R.id.mCivOrderPatientAvatar))

                    // Name, gender and age are joined by getSplicePoint, for example a name, a
                    // gender and "30岁".
                    findViewById<TextView>(R.id.mTvOrderPatientInfo).text = listOf(
                        patient.name, patient.gender.apiGender, "${patient.birthday.apiAge}岁"
                    ).getSplicePoint()

                    findViewById<TextView>(R.id.mTvOrderAfterSaleTime).text = it.applyTime + "售后"
                    findViewById<TextView>(R.id.mTvOrderSn).text = "订单编号：${it.orderSn}"
                    val clinic = it.clinics ?: Clinic()
                    findViewById<TextView>(R.id.mTvOrderClinicName).text = clinic.name
                    list = it.afterSaleOrderDrugList.toMutableList()

                    // When type equals REFUND's intValue, the refund radio is marked. Any other
                    // type marks the return-and-refund radio instead.
                    if (it.type == Order.AfterSaleOrderType.REFUND.intValue) {
                        imageLoader.with {
                            url = R.drawable.ic_radio_s
                        }.into(findViewById<ImageView>(R.id.mViewAfterSaleStatusRefund))
                    } else {
                        imageLoader.with {
                            url = R.drawable.ic_radio_s
                        }.into(findViewById<ImageView>(R.id.mViewAfterSaleStatusReturnRefund))
                    }

                    findViewById<TextView>(R.id.mTvReason).text = it.reason
                    // Each piece returned by splitSemicolon becomes one NineGrid item via
                    // nineGrid.
                    imageList = it.images.splitSemicolon.map { it.nineGrid }

                    // The callback reads list and imageList, so it must run after both are
                    // assigned here.
                    block()
                    findViewById<TextView>(R.id.mTvLogisticsCompany3).text = it.deliveryCompany
                    findViewById<TextView>(R.id.mTvLogisticsOrderNumber3).text = it.expressNo
                    // The address comes from fullAddress, whereas getLogisticsInfo uses address.
                    findViewById<TextView>(R.id.mTvLogisticsAddress3).text = it.fullAddress
                    findViewById<TextView>(R.id.mTvLogisticsPersonName3).text = "收货人：${it.receiver}"
                    findViewById<TextView>(R.id.mTvLogisticsPersonPhone3).text = "收货人电话：${it.phone}"
                }
            }
        }
    }

    /**
     * A separately inflated copy of the layout. Only its context is used, for the layout manager.
     */
    private lateinit var rootView1: View

    override fun bindLayout(): Int {
        // Inflated with no parent just to keep a View. The returned id is what the base class uses
        // for the layout.
        val rootView = layoutInflater.inflate(R.layout.fragment_after_sale_status_passed_return, null)
        this.rootView1 = rootView
        return R.layout.fragment_after_sale_status_passed_return
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The drug list and the grid are set up in the callback so they only run once the detail
        // data exists.
        getDoctorAfterSaleDetail {
            (findViewById(R.id.mRvAfterSaleStatusDrugs) as RecyclerView).apply {
                layoutManager =
                    LinearLayoutManager(rootView1.context).apply { orientation = LinearLayoutManager.VERTICAL }
                adapter = AfterSaleAdapter(list)
            }

            val mIvNineGridPassedReturn = requireView().findViewById<NineGridView>(R.id.mIvNineGridPassedReturn)
            mIvNineGridPassedReturn.setReleaseMode(false)
            // When imageList is still null, the grid is left unrendered.
            imageList?.toMutableList()?.let {
                mIvNineGridPassedReturn.render(it)
            }
        }
    }
}
