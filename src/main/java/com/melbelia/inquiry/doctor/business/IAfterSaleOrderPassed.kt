/*
 * Fixes the after-sale list status to PASSED for any order list that implements this interface.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetDoctorAfterSaleListStatus

interface IAfterSaleOrderPassed : IAfterSaleOrder {

    override val getDoctorAfterSaleListStatus: GetDoctorAfterSaleListStatus
        get() = GetDoctorAfterSaleListStatus.PASSED

}
