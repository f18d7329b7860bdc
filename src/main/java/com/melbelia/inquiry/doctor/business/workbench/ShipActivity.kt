/*
 * Lets the user pick a logistics company and enter a tracking number, then submits the delivery
 * for one prescription and closes. The shop order, clinic and prescription ids arrive in the
 * bundle that start builds, and initData copies them into fields. initView adds a ship text view
 * to the title bar and routes clicks on it and on the company row to onDebouchingClick. The
 * popup's choice sets logisticsCompanyId. The ship click checks that id and the typed number
 * before launching the request. After the request, it posts the shop order id on the event bus and
 * finishes.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.NormalPrescriptionApi
import com.melbelia.inquiry.doctor.api.response.LogisticsCompany
import com.melbelia.inquiry.doctor.util.generateShipTextView
import com.melbelia.inquiry.doctor.view.ppw.LogisticsCompanyPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import kotlinx.android.synthetic.main.activity_ship.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 发货
 */
class ShipActivity : CoroutineBaseTitleActivity<Unit>() {
    private var shopOrderId = ""
    private var clinicsId = ""
    private var prescriptionId = ""
    private var logisticsCompanyId = ""
    private var expressNo = ""
    /**
     * Passed back into the popup so it opens with the current choice. It is overwritten even when
     * the popup returns null.
     */
    private var selectedLogisticsCompany: LogisticsCompany? = null
    private lateinit var mTvShip: TextView
    /**
     * Holds the last submit coroutine, so that a new ship click can cancel an unfinished earlier
     * one.
     */
    private var job: Job? = null

    companion object {
        private const val SHOP_ORDER_ID = "shopOrderId"
        private const val CLINICS_ID = "clinicsId"
        private const val PRESCRIPTION_ID = "prescriptionId"
        /**
         * Puts each id into a Bundle under the keys above, and initData reads them back.
         */
        fun start(shopOrderId: String, clinicsId: String, prescriptionId: String) {
            val bundle = Bundle()
            bundle.putString(SHOP_ORDER_ID, shopOrderId)
            bundle.putString(CLINICS_ID, clinicsId)
            bundle.putString(PRESCRIPTION_ID, prescriptionId)
            ActivityUtils.startActivity(bundle, ShipActivity::class.java)
        }
    }

    override fun bindTitle(): CharSequence {
        return "订单详情"
    }

    override fun initData(extras: Bundle?) {
        extras?.let {
            // A missing key keeps the current value, an empty string by default, instead of
            // storing null.
            shopOrderId = it.getString(SHOP_ORDER_ID) ?: shopOrderId
            clinicsId = it.getString(CLINICS_ID) ?: clinicsId
            prescriptionId = it.getString(PRESCRIPTION_ID) ?: prescriptionId
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvShip = generateShipTextView
        mLlTitleRight.addView(mTvShip)
        applyDebouchingClickListener(debouchingClick, mTvShip, mLlShipCompany)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mLlShipCompany -> {
                val p = LogisticsCompanyPopupView(
                    this,
                    this,
                    selectedLogisticsCompany,
                    clinicsId
                ) { logisticsCompany ->
                    selectedLogisticsCompany = logisticsCompany
                    // A null selection leaves logisticsCompanyId and the shown name unchanged, so
                    // an earlier pick still passes the check below.
                    logisticsCompany?.let {
                        logisticsCompanyId = it.id
                        mTvShipCompany.text = it.name
                    }
                }
                PopupViewHelper.show(this, p)
            }
            mTvShip -> {
                // Cancels before validating, so a click that then fails a check still stops any
                // pending submit.
                job?.cancel()
                if (logisticsCompanyId.isEmpty()) {
                    showShortToast("请选择物流公司")
                    return
                }
                // Only an empty field is rejected here; the text is not trimmed first.
                expressNo = mEtShipShipmentNumber.text.toString()
                if (expressNo.isEmpty()) {
                    showShortToast("请输入物流单号")
                    return
                }
                job = launch {
                    NormalPrescriptionApi.deliverClinicsPrescription(
                        prescriptionId,
                        logisticsCompanyId,
                        expressNo
                    ).await()
                    // Runs only after await returns. If await throws, the coroutine skips both
                    // this event and finish.
                    LiveEventBusHelper.postEvent("9386", shopOrderId)
                    finish()
                }
            }
        }
    }

    /**
     * The block is empty, so this screen loads nothing through it.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {

        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_ship
    }
}
