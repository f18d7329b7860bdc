/*
 * Consult types image-text, voice and video, coded 1 to 3.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetDoctorConsultListType(val intValue: Int) {
    IMAGE_TEXT(1),
    VOICE(2),
    VIDEO(3);

    companion object {
        /**
         * Returns the type whose code equals value, or null for anything outside 1..3.
         */
        fun find(value: Int): GetDoctorConsultListType? {
            return GetDoctorConsultListType.values().firstOrNull {
                it.intValue == value
            }
        }
    }
}
