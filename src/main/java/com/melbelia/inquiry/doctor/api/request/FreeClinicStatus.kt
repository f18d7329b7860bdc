/*
 * Pairs each free-clinic status with its integer code, numbered 1 through 3.
 */
package com.melbelia.inquiry.doctor.api.request

enum class FreeClinicStatus(val intValue: Int) {
    /** 待回复 */
    PENDING_REPLY(1),

    /** 已回复 */
    REPLIED(2),

    /** 已结束 */
    COMPLETED(3),

}
