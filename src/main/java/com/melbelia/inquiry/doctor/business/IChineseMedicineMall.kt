/*
 * Fixes the quick medicine list type to CHINESE_MEDICINE_MALL for any quick drug order list that
 * implements this.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetQuickMedicineListType

interface IChineseMedicineMall : IQuickDrugOrders {

    override val getQuickMedicineListType: GetQuickMedicineListType
        get() = GetQuickMedicineListType.CHINESE_MEDICINE_MALL

}
