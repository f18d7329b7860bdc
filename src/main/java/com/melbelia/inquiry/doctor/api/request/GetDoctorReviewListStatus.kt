/*
 * Review list statuses, whose codes run 2, 3, 4 rather than starting at 1.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetDoctorReviewListStatus(val intValue: Int) {
    PENDING(2),
    PROCESSED(3),
    REJECTED(4)
}
