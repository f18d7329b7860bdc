/*
 * Consult list statuses from new order to over, coded 1 to 4.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetDoctorConsultListStatus(val intValue: Int) {
    NEW_ORDER(1),
    PENDING_SERVICE(2),
    SERVING(3),
    OVER(4);

    companion object {
        /**
         * Scans every constant in order and returns null when no status carries the code, for
         * example 0 or 5.
         */
        fun find(value: Int): GetDoctorConsultListStatus? {
            return GetDoctorConsultListStatus.values().firstOrNull {
                it.intValue == value
            }
        }
    }
}
