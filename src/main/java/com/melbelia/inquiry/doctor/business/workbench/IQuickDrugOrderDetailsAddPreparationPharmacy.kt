/*
 * Fixes both add-mode types to the preparation pharmacy values, so an implementer gets the add
 * layout and matching request types without overriding anything.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.GetPocketListShopType
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListAdd

interface IQuickDrugOrderDetailsAddPreparationPharmacy : IQuickDrugOrderDetailsAdd {
    override val getPocketListShopType: GetPocketListShopType
        get() = GetPocketListShopType.PREPARATION_PHARMACY
    override val quickMedicineListAddType: QuickMedicineListAdd.Type
        get() = QuickMedicineListAdd.Type.PREPARATION_PHARMACY
}
