/*
 * Fixes the after-sale list status to PENDING_RETURN_REFUND for any order list that implements
 * this interface.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetDoctorAfterSaleListStatus

interface IAfterSaleOrderPendingReturnRefund : IAfterSaleOrder {

    override val getDoctorAfterSaleListStatus: GetDoctorAfterSaleListStatus
        get() = GetDoctorAfterSaleListStatus.PENDING_RETURN_REFUND

}
