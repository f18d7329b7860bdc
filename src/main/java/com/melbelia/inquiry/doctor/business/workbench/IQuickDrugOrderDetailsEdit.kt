/*
 * Edit-mode contract: fixes the edit layout and leaves only the update request type to
 * sub-interfaces.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListUpdate

interface IQuickDrugOrderDetailsEdit : IQuickDrugOrderDetails {
    override val bindLayout: Int
        get() = R.layout.activity_quick_drug_order_details_edit

    val quickMedicineListUpdateType: QuickMedicineListUpdate.Type
}
