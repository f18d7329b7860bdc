package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.request.QuickMedicineListUpdate

/**
 * Edit-mode details whose update request type is always the online shopping mall value.
 */
interface IQuickDrugOrderDetailsEditOnlineShoppingMall : IQuickDrugOrderDetailsEdit {
    override val quickMedicineListUpdateType: QuickMedicineListUpdate.Type
        get() = QuickMedicineListUpdate.Type.ONLINE_SHOPPING_MALL

}
