/*
 * Platform consult types with the same five codes and meanings as the clinic consult type enum,
 * plus code lookup.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetListOfPlatformConsultType(val intValue: Int) {
    /** 图文问诊 */
    IMAGE_TEXT(1),

    /** 语音问诊 */
    VOICE(2),

    /** 视频问诊 */
    VIDEO(3),

    /** 表示为免费义诊 */
    FREE_CLINIC(4),

    /** 非问诊服务 */
    NON_INQUIRY(5);

    companion object {
        /**
         * Returns null for unknown codes, so find(6) gives null.
         */
        fun find(value: Int): GetListOfPlatformConsultType? {
            return GetListOfPlatformConsultType.values().firstOrNull { it.intValue == value }
        }
    }
}
