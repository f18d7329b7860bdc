/*
 * Quick medicine list sources coded 1 to 3, running from the platform mall to the doctor's own
 * clinic.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetQuickMedicineListType(val intValue: Int) {

    /** 平台商城 */
    ONLINE_SHOPPING_MALL(1),

    /** 中式门店 */
    CHINESE_MEDICINE_MALL(2),

    /** 我的诊所 */
    PREPARATION_PHARMACY(3)
}
