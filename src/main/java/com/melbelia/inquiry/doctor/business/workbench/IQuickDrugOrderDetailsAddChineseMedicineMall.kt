/*
 * Fixes both add-mode types to the Chinese medicine mall values, so an implementer gets the add
 * layout and matching request types without overriding anything.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.GetPocketListShopType
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListAdd

interface IQuickDrugOrderDetailsAddChineseMedicineMall : IQuickDrugOrderDetailsAdd {
    override val getPocketListShopType: GetPocketListShopType
        get() = GetPocketListShopType.CHINESE_MEDICINE_MALL
    override val quickMedicineListAddType: QuickMedicineListAdd.Type
        get() = QuickMedicineListAdd.Type.CHINESE_MEDICINE_MALL
}
