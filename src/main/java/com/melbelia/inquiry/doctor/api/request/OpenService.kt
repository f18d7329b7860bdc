/*
 * Gson-mapped settings for an opened service: two minute-unit and price pairs plus a service type
 * code, with a nested enum that decodes that code.
 */
package com.melbelia.inquiry.doctor.api.request

import com.google.gson.annotations.SerializedName

data class OpenService(
    /** 康复分钟数 */
    @SerializedName("retreatedMinuteUnit")
    var retreatedMinuteUnit: Int = 0,

    /** 康复后价格 */
    @SerializedName("retreatedPrice")
    var retreatedPrice: Double = 0.0,

    /** 医治分钟数 */
    @SerializedName("treatedMinuteUnit")
    var treatedMinuteUnit: Int = 0,

    /** 医治后价格 */
    @SerializedName("treatedPrice")
    var treatedPrice: Double = 0.0,

    /** 服务类型[1: 图文问诊, 2: 语音问诊, 3: 视频问诊, 4: 免费义诊服务, 5: 跟师传承] */
    @SerializedName("type")
    var type: Int = 0
) {


    /**
     * Typed view of the type field, in which code 4 is the free clinic service and 5 the
     * heritage-with-teachers service, matching the field's doc.
     */
    enum class Type(val intValue: Int) {
        IMAGE_TEXT(1),
        VOICE(2),
        VIDEO(3),
        FREE_CLINIC_SERVICE(4),
        HERITAGE_WITH_TEACHERS(5);

        companion object {
            /**
             * Returns null when type holds a code outside 1..5, which includes the default of 0.
             */
            fun find(value: Int): Type? {
                return Type.values().firstOrNull { it.intValue == value }
            }
        }
    }
}
