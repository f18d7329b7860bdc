/*
 * Add-mode contract: fixes the add layout and leaves the list shop type and the add request type
 * to mall-specific sub-interfaces.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.GetPocketListShopType
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListAdd

interface IQuickDrugOrderDetailsAdd : IQuickDrugOrderDetails {
    override val bindLayout: Int
        get() = R.layout.activity_quick_drug_order_details_add

    /**
     * Shop type used when requesting the pocket list.
     */
    val getPocketListShopType: GetPocketListShopType

    val quickMedicineListAddType: QuickMedicineListAdd.Type
}
