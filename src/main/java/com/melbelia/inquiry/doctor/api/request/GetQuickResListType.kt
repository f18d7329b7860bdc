/*
 * Quick reply categories: common reply, diagnosis problems and conditioning advice, coded 1 to 3.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetQuickResListType(val intValue: Int) {
    COMMON_REPLY(1),
    DIAGNOSIS_PROBLEMS(2),
    CONDITIONING_ADVICE(3)
}
