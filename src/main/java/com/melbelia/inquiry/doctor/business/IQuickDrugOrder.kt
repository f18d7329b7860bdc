/*
 * The plain quick drug order variant, whose list items use the QUICK_DRUG_ORDER item type.
 */
package com.melbelia.inquiry.doctor.business

interface IQuickDrugOrder : IQuickDrugOrders {

    override val quickDrugOrdersAdapterItemType: QuickDrugOrdersAdapter.ItemType
        get() = QuickDrugOrdersAdapter.ItemType.QUICK_DRUG_ORDER

}
