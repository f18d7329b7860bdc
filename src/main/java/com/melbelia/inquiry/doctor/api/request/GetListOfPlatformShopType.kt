/*
 * Two platform shop kinds, online mall and Chinese medicine store, coded 1 and 2.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetListOfPlatformShopType(val intValue: Int) {

    /** 线上商城 */
    ONLINE_SHOPPING_MALL(1),

    /** 中式门店 */
    CHINESE_MEDICINE_MALL(2);
}
