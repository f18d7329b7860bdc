package com.melbelia.inquiry.doctor.trtc

/**
 * The kind of consultation a call belongs to, sent as IMCustomMessage.inquiryType. The codes are the
 * consultation type codes (2 voice, 3 video); the incoming-call screen reads 2 as a voice call.
 */
enum class InquiryType(val initValue: Int) {
    InquiryType_Audio(2),
    InquiryType_Vidio(3)
}
