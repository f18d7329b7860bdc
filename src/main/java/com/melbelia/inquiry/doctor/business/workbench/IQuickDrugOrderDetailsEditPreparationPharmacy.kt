package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.QuickMedicineListUpdate

/**
 * Edit-mode details whose update request type is always the preparation pharmacy value.
 */
interface IQuickDrugOrderDetailsEditPreparationPharmacy : IQuickDrugOrderDetailsEdit {
    override val quickMedicineListUpdateType: QuickMedicineListUpdate.Type
        get() = QuickMedicineListUpdate.Type.PREPARATION_PHARMACY
}
