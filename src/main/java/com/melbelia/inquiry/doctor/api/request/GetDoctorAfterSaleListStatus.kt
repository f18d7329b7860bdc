/*
 * Six after-sale list statuses, each holding a fixed integer code from 1 to 6.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetDoctorAfterSaleListStatus(val intValue: Int) {
    UNDER_REVIEW(1),
    REJECTED(2),
    PENDING_RETURN(3),
    PENDING_RETURN_REFUND(4),
    PASSED(5),
    PASSED_RETURN(6)
}
