/*
 * Variant for processed audits. It swaps in its own layout and shows only the shared views filled
 * by the base class; newInstance hands the extras over unchanged as arguments.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import com.melbelia.inquiry.doctor.R

class PrescriptionDrugAuditDetailsProcessedFragment : PrescriptionDrugAuditDetailsFragment() {

    override fun initViews() {
        super.initViews()

    }

    override fun bindLayout() =
        R.layout.fragment_prescription_drug_audit_details_processed

    companion object {

        /**
         * @param extras 参数
         */
        fun newInstance(extras: Bundle?) = PrescriptionDrugAuditDetailsProcessedFragment().apply {
            arguments = extras
        }

    }
}
