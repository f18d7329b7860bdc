/*
 * Fixes the after-sale list status to PENDING_RETURN for any order list that implements this
 * interface.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetDoctorAfterSaleListStatus

interface IAfterSaleOrderPendingReturn: IAfterSaleOrder {

    override val getDoctorAfterSaleListStatus: GetDoctorAfterSaleListStatus
        get() = GetDoctorAfterSaleListStatus.PENDING_RETURN

}
