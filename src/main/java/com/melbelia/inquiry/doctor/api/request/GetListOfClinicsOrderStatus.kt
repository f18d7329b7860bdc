/*
 * Clinic order statuses from pending payment through completed to cancelled, each with a code from
 * 1 to 6, plus a lookup from a code back to its status.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetListOfClinicsOrderStatus(val intValue: Int) {
    /** 待支付 */
    PENDING_PAYMENT(1),

    /** 待发货 */
    PENDING_SHIP(2),

    /** 已发货 */
    SHIPPED(3),

    /** 待评价 */
    PENDING_EVALUATION(4),

    /** 已完成 */
    COMPLETED(5),

    /** 已取消 */
    CANCELLED(6);

    companion object {
        /**
         * Returns null when the code matches no status, such as 0 or 7.
         */
        fun find(value: Int): GetListOfClinicsOrderStatus? {
            return GetListOfClinicsOrderStatus.values().firstOrNull {
                it.intValue == value
            }
        }
    }

}
