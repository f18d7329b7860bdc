/*
 * The settings variant of IQuickDrugOrders. It requires add, edit and delete tags and defaults
 * list items to QUICK_DRUG_ORDER_SETTINGS.
 */
package com.melbelia.inquiry.doctor.business

interface IQuickDrugOrderSettings : IQuickDrugOrders {

    val addQuickDrugOrderCompleteTag: String

    val deleteQuickDrugOrderTag: String

    val editQuickDrugOrderCompleteTag: String

    override val quickDrugOrdersAdapterItemType: QuickDrugOrdersAdapter.ItemType
        get() = QuickDrugOrdersAdapter.ItemType.QUICK_DRUG_ORDER_SETTINGS

}
