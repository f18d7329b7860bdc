/*
 * Shows the detail of one after-sale order by placing the fragment that matches its status into a
 * single container. start packs the status and the order id into extras, initData unpacks them
 * into statusType and id, and initView places the first fragment. A LiveEventBus observer then
 * swaps in a new fragment whenever a different status is posted, so the screen follows status
 * changes without restarting the activity.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.GetDoctorAfterSaleListStatus
import com.pelvatro.base.rxjava.RxJavaBaseTitleActivity
import com.pelvatro.base.util.ObserverImpl
import com.jeremyliao.liveeventbus.LiveEventBus
import io.reactivex.Observable

class AfterSaleStatusActivity : RxJavaBaseTitleActivity<String>() {
    companion object {
        private const val STATUS_TYPE = "statusType"
        private const val ID = "id"

        fun start(statusType: GetDoctorAfterSaleListStatus, id: String) {
            val extras = Bundle()
            extras.putSerializable(STATUS_TYPE, statusType)
            extras.putString(ID, id)
            ActivityUtils.startActivity(extras, AfterSaleStatusActivity::class.java)
        }
    }

    /**
     * Has no default value. initView reads it, so the activity must be opened with a status extra,
     * as start does, or the first read throws.
     */
    private lateinit var statusType: GetDoctorAfterSaleListStatus
    private var id: String = ""

    override fun bindLayout(): Int = R.layout.activity_prescription_drug_audit_details

    override fun bindTitle(): CharSequence = "售后状态"

    override fun initData(extras: Bundle?) {
        extras?.let {
            // The cast throws if this extra holds a different Serializable type.
            it.getSerializable(STATUS_TYPE)?.let { serializable ->
                statusType = serializable as GetDoctorAfterSaleListStatus
            }
            it.getString(ID)?.let { value -> id = value }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        replaceAfterSaleStatusFragment()

        LiveEventBus
            .get("6151 PrescriptionDrugAuditDetailsFragment", GetDoctorAfterSaleListStatus::class.java)
            .observe(this, ObserverImpl {
                // If the current status is posted again, it is ignored and the shown fragment is
                // not rebuilt.
                if (it != null && it != statusType) {
                    statusType = it
                    replaceAfterSaleStatusFragment()
                }
            })

    }

    override fun onDebouchingClick(view: View) {
    }

    override fun businessNext(data: String) {
    }

    override fun getObservable(): Observable<String>
        = Observable.empty<String>()

    private fun replaceAfterSaleStatusFragment() {
        // This when is an expression over the enum with no else branch, so adding a new status
        // constant will not compile until that constant is given a fragment here.
        val fragment: AfterSaleStatusFragment = when (statusType) {
            GetDoctorAfterSaleListStatus.UNDER_REVIEW -> AfterSaleStatusUnderReviewFragment.newInstance(id)
            GetDoctorAfterSaleListStatus.REJECTED -> AfterSaleStatusRejectedFragment.newInstance(id)
            GetDoctorAfterSaleListStatus.PENDING_RETURN -> AfterSaleStatusPendingReturnFragment.newInstance(id)
            GetDoctorAfterSaleListStatus.PENDING_RETURN_REFUND -> AfterSaleStatusPendingReturnedRefundedFragment.newInstance(id)
            GetDoctorAfterSaleListStatus.PASSED -> AfterSaleStatusPassedFragment.newInstance(id)
            GetDoctorAfterSaleListStatus.PASSED_RETURN -> AfterSaleStatusPassedReturnFragment.newInstance(id)
        }
        FragmentUtils.replace(supportFragmentManager, fragment, R.id.mFlPrescriptionDrugAuditDetailsContainer)
    }

}
