/*
 * Open-info service types image-text, voice and video, coded 1 to 3.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetOpenInfoType(val intValue: Int) {
    IMAGE_TEXT(1),
    VOICE(2),
    VIDEO(3)
}
