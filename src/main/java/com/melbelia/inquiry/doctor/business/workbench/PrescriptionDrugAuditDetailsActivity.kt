/*
 * Shows the details of one prescription drug audit by placing a status-specific fragment in a
 * single container. The launch bundle built by start carries the audit record and its status.
 * initData reads the status, and replacePrescriptionDrugAuditDetailsFragment maps it to the
 * rejected, pending or processed fragment. A LiveEventBus observer registered in initView swaps
 * the fragment whenever a different status is posted.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.PrescriptionDrugAudit
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.util.ObserverImpl
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope

/**
 *  desc   : 处方药审核详情界面
 */
class PrescriptionDrugAuditDetailsActivity : CoroutineBaseTitleActivity<Unit>() {

    private var prescriptionDrugAudit: PrescriptionDrugAudit? = null
    /**
     * Defaults to NOT_APPROVED, so the rejected fragment is chosen if no extras arrive.
     */
    private var prescriptionDrugAuditDetailsType: PrescriptionDrugAudit.Status =
        PrescriptionDrugAudit.Status.NOT_APPROVED

    override fun bindTitle() = "处方药审核详情"

    override fun bindLayout() = R.layout.activity_prescription_drug_audit_details

    override fun initData(extras: Bundle?) {
        if (null != extras) {
            prescriptionDrugAudit = extras.getParcelable(PRESCRIPTION_DRUG)
            // The status extra must be present and be a Status when extras exist; otherwise the
            // cast yields null and the !! throws.
            prescriptionDrugAuditDetailsType =
                (extras.getSerializable(PRESCRIPTION_DRUG_AUDIT_DETAILS_TYPE) as? PrescriptionDrugAudit.Status)!!
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Each fragment gets the activity's original extras, so it receives the same audit record
        // no matter which status selected it.
        replacePrescriptionDrugAuditDetailsFragment(intent.extras)
        LiveEventBus.get(
            "6151 PrescriptionDrugAuditDetailsFragment",
            PrescriptionDrugAudit.Status::class.java
        )
            .observe(
                this, ObserverImpl {
                    if (null != it) {
                        // Reposting the current status is ignored, so the fragment is only
                        // recreated when the status actually changes, e.g. PENDING_REVIEW to
                        // APPROVED.
                        if (it != prescriptionDrugAuditDetailsType) {
                            prescriptionDrugAuditDetailsType = it
                            replacePrescriptionDrugAuditDetailsFragment(intent.extras)
                        }
                    }
                }
            )
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

    override fun onDebouchingClick(view: View) {

    }

    private fun replacePrescriptionDrugAuditDetailsFragment(extras: Bundle?) {
        // The when is exhaustive over the three Status values and needs no else branch.
        val prescriptionDrugAuditDetailsFragment = when (prescriptionDrugAuditDetailsType) {
            PrescriptionDrugAudit.Status.NOT_APPROVED ->
                PrescriptionDrugAuditDetailsRejectedFragment.newInstance(extras)
            PrescriptionDrugAudit.Status.PENDING_REVIEW ->
                PrescriptionDrugAuditDetailsPendingProcessFragment.newInstance(extras)
            PrescriptionDrugAudit.Status.APPROVED ->
                PrescriptionDrugAuditDetailsProcessedFragment.newInstance(extras)
        }
        // Replacing the fragment discards the previous one, so only one details fragment is ever
        // shown in the container.
        FragmentUtils.replace(
            supportFragmentManager, prescriptionDrugAuditDetailsFragment,
            R.id.mFlPrescriptionDrugAuditDetailsContainer
        )
    }

    companion object {
        private const val PRESCRIPTION_DRUG_AUDIT_DETAILS_TYPE = "prescriptionDrugAuditDetailsType"
        const val PRESCRIPTION_DRUG = "prescriptionDrug"
        fun start(
            prescriptionDrugAudit: PrescriptionDrugAudit,
            prescriptionDrugAuditDetailsType: PrescriptionDrugAudit.Status
        ) {
            // The keys written here are the same constants read back in initData.
            val bundle = Bundle()
            bundle.putParcelable(PRESCRIPTION_DRUG, prescriptionDrugAudit)
            bundle.putSerializable(
                PRESCRIPTION_DRUG_AUDIT_DETAILS_TYPE,
                prescriptionDrugAuditDetailsType
            )
            ActivityUtils.startActivity(bundle, PrescriptionDrugAuditDetailsActivity::class.java)
        }
    }
}
