/*
 * Variant for rejected audits. It uses its own layout and, after the shared views are filled, also
 * shows the refuse reason.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.widget.TextView
import com.melbelia.inquiry.doctor.R

class PrescriptionDrugAuditDetailsRejectedFragment : PrescriptionDrugAuditDetailsFragment() {

    override fun initViews() {
        super.initViews()
        // Reads the fetched detail, not the passed-in audit, so the reason appears only after the
        // await block has set data.
        requireView().findViewById<TextView>(R.id.reason).text = data?.refuseReason
    }

    override fun bindLayout() =
        R.layout.fragment_prescription_drug_audit_details_rejected

    companion object {

        /**
         * @param extras 参数
         */
        fun newInstance(extras: Bundle?) = PrescriptionDrugAuditDetailsRejectedFragment().apply {
            arguments = extras
        }

    }
}
