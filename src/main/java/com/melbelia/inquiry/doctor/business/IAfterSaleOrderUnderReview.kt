/*
 * Fixes the after-sale list status to UNDER_REVIEW for any order list that implements this
 * interface.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetDoctorAfterSaleListStatus

interface IAfterSaleOrderUnderReview : IAfterSaleOrder {

    override val getDoctorAfterSaleListStatus: GetDoctorAfterSaleListStatus
        get() = GetDoctorAfterSaleListStatus.UNDER_REVIEW

}
