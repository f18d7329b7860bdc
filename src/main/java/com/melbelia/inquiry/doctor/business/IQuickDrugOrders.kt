/*
 * Declares the drug-order adapter item type and the medicine list request type an implementer
 * uses.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetQuickMedicineListType

interface IQuickDrugOrders {
    val quickDrugOrdersAdapterItemType: QuickDrugOrdersAdapter.ItemType
    val getQuickMedicineListType: GetQuickMedicineListType
}
