/*
 * Ties the quick drug order settings contract to the Chinese medicine mall. Each tag is the Java
 * class name of the matching add screen, edit screen or settings fragment. Two members receive the
 * same property from both parents, so the super calls choose which parent's value is used.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetQuickMedicineListType
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsAddChineseMedicineMallActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsEditChineseMedicineMallActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderSettingsActivity

interface IChineseMedicineMallSettings : IQuickDrugOrderSettings, IChineseMedicineMall {

    override val addQuickDrugOrderCompleteTag: String
        get() = QuickDrugOrderDetailsAddChineseMedicineMallActivity::class.java.name

    /**
     * The nested class name has a dollar sign:
     * com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderSettingsActivity$QuickDrugOrderSettingsChineseMedicineMallFragment.
     */
    override val deleteQuickDrugOrderTag: String
        get() = QuickDrugOrderSettingsActivity.QuickDrugOrderSettingsChineseMedicineMallFragment::class.java.name

    override val editQuickDrugOrderCompleteTag: String
        get() = QuickDrugOrderDetailsEditChineseMedicineMallActivity::class.java.name

    override val getQuickMedicineListType: GetQuickMedicineListType
        get() = super<IChineseMedicineMall>.getQuickMedicineListType

    /**
     * Uses the IQuickDrugOrderSettings default, so list items use QUICK_DRUG_ORDER_SETTINGS.
     */
    override val quickDrugOrdersAdapterItemType: QuickDrugOrdersAdapter.ItemType
        get() = super<IQuickDrugOrderSettings>.quickDrugOrdersAdapterItemType

}
