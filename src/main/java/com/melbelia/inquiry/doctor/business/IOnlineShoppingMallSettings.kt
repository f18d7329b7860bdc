/*
 * Ties the quick drug order settings contract to the online shopping mall. The tags are class
 * names of the add screen, edit screen and settings fragment. The super calls resolve the two
 * properties that both parents supply.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetQuickMedicineListType
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsAddOnlineShoppingMallActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsEditOnlineShoppingMallActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderSettingsActivity

interface IOnlineShoppingMallSettings : IQuickDrugOrderSettings, IOnlineShoppingMall {

    override val addQuickDrugOrderCompleteTag: String
        get() = QuickDrugOrderDetailsAddOnlineShoppingMallActivity::class.java.name

    override val deleteQuickDrugOrderTag: String
        get() = QuickDrugOrderSettingsActivity.QuickDrugOrderSettingsOnlineShoppingMallFragment::class.java.name

    override val editQuickDrugOrderCompleteTag: String
        get() = QuickDrugOrderDetailsEditOnlineShoppingMallActivity::class.java.name

    /**
     * Takes the value from IOnlineShoppingMall, which is ONLINE_SHOPPING_MALL.
     */
    override val getQuickMedicineListType: GetQuickMedicineListType
        get() = super<IOnlineShoppingMall>.getQuickMedicineListType

    /**
     * Takes the settings default, QUICK_DRUG_ORDER_SETTINGS, for list items.
     */
    override val quickDrugOrdersAdapterItemType: QuickDrugOrdersAdapter.ItemType
        get() = super<IQuickDrugOrderSettings>.quickDrugOrdersAdapterItemType

}
