/*
 * Ties the quick drug order settings contract to the preparation pharmacy. The tags are class
 * names of the add screen, edit screen and settings fragment. The super calls resolve the two
 * properties that both parents supply.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetQuickMedicineListType
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsAddPreparationPharmacyActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsEditPreparationPharmacyActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderSettingsActivity

interface IPreparationPharmacySettings : IQuickDrugOrderSettings, IPreparationPharmacy {

    override val addQuickDrugOrderCompleteTag: String
        get() = QuickDrugOrderDetailsAddPreparationPharmacyActivity::class.java.name

    override val deleteQuickDrugOrderTag: String
        get() = QuickDrugOrderSettingsActivity.QuickDrugOrderSettingsPreparationPharmacyFragment::class.java.name

    override val editQuickDrugOrderCompleteTag: String
        get() = QuickDrugOrderDetailsEditPreparationPharmacyActivity::class.java.name

    /**
     * Takes the value from IPreparationPharmacy, which is PREPARATION_PHARMACY.
     */
    override val getQuickMedicineListType: GetQuickMedicineListType
        get() = super<IPreparationPharmacy>.getQuickMedicineListType

    /**
     * Takes the settings default, QUICK_DRUG_ORDER_SETTINGS, for list items.
     */
    override val quickDrugOrdersAdapterItemType: QuickDrugOrdersAdapter.ItemType
        get() = super<IQuickDrugOrderSettings>.quickDrugOrdersAdapterItemType

}
