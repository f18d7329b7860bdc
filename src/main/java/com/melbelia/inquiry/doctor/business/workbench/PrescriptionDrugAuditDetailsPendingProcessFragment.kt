/*
 * Variant for audits still awaiting review. After the shared views are filled, it wires the refuse
 * and pass buttons; each one opens its activity with the passed-in audit. When no audit was
 * passed, the buttons do nothing.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import com.melbelia.inquiry.doctor.R
import com.noober.background.view.BLFrameLayout

class PrescriptionDrugAuditDetailsPendingProcessFragment : PrescriptionDrugAuditDetailsFragment() {

    override fun initViews() {
        super.initViews()
        requireView().findViewById<BLFrameLayout>(R.id.mTvPrescriptionDrugAuditRefuse)
            .setOnClickListener {
                prescriptionDrugAudit?.let {
                    RefusePrescriptionDrugAuditActivity.start(requireActivity(), it)
                }
            }
        requireView().findViewById<BLFrameLayout>(R.id.mTvPrescriptionDrugAuditPass)
            .setOnClickListener {
                prescriptionDrugAudit?.let {
                    PassPrescriptionDrugAuditActivity.start(it)
                }
            }
    }

    override fun bindLayout() =
        R.layout.fragment_prescription_drug_audit_details_pending_process

    companion object {

        /**
         * @param extras 参数
         */
        fun newInstance(extras: Bundle?) =
            PrescriptionDrugAuditDetailsPendingProcessFragment().apply {
                // The extras must hold the audit under "prescriptionDrug", since the base class
                // reads it in initData and the fetch needs its id.
                arguments = extras
            }

    }
}
