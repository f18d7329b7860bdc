/*
 * Clinic consult types coded 1 to 5, where 4 marks the free clinic and 5 a non-inquiry service;
 * find turns a code back into its constant.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetListOfClinicsTypeConsultType(val intValue: Int) {

    /**
     * 图文问诊
     */
    IMAGE_TEXT(1),

    /**
     * 语音问诊
     */
    VOICE(2),

    /**
     *视频问诊
     */
    VIDEO(3),

    /**
     *表示为免费义诊
     */
    FREE_CLINIC(4),

    /**
     *非问诊服务
     */
    NON_INQUIRY(5);


    companion object {
        /**
         * Takes the first constant whose code matches, else null; since each code appears once,
         * the first match is the only one.
         */
        fun find(value: Int): GetListOfClinicsTypeConsultType? {
            return GetListOfClinicsTypeConsultType.values().firstOrNull {
                it.intValue == value
            }
        }
    }
}
