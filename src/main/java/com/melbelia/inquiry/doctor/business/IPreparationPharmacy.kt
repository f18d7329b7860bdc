/*
 * Sets the quick medicine list type to PREPARATION_PHARMACY on top of IQuickDrugOrders and
 * inherits everything else.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetQuickMedicineListType

interface IPreparationPharmacy : IQuickDrugOrders {

    override val getQuickMedicineListType: GetQuickMedicineListType
        get() = GetQuickMedicineListType.PREPARATION_PHARMACY

}
