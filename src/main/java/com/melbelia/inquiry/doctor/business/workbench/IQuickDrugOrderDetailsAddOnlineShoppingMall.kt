/*
 * Fixes both add-mode types to the online shopping mall values, so an implementer gets the add
 * layout and matching request types without overriding anything.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.GetPocketListShopType
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListAdd

interface IQuickDrugOrderDetailsAddOnlineShoppingMall : IQuickDrugOrderDetailsAdd {
    override val getPocketListShopType: GetPocketListShopType
        get() = GetPocketListShopType.ONLINE_SHOPPING_MALL
    override val quickMedicineListAddType: QuickMedicineListAdd.Type
        get() = QuickMedicineListAdd.Type.ONLINE_SHOPPING_MALL
}
