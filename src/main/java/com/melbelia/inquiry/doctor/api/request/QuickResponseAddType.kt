/*
 * Maps integer codes to quick response categories.
 */
package com.melbelia.inquiry.doctor.api.request

enum class QuickResponseAddType(val intValue: Int) {
    COMMON_REPLY(1),
    DIAGNOSIS_PROBLEMS(2),
    CONDITIONING_ADVICE(3);

    companion object {
        fun find(value: Int): QuickResponseAddType {
            // Unknown codes fall back rather than returning null, so find(7) gives COMMON_REPLY.
            return values().find { it.intValue == value } ?: COMMON_REPLY
        }
    }
}
