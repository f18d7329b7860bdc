package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.QuickMedicineListUpdate

/**
 * Edit-mode details whose update request type is always the Chinese medicine mall value.
 */
interface IQuickDrugOrderDetailsEditChineseMedicineMall : IQuickDrugOrderDetailsEdit {
    override val quickMedicineListUpdateType: QuickMedicineListUpdate.Type
        get() = QuickMedicineListUpdate.Type.CHINESE_MEDICINE_MALL

}
