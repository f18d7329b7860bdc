/*
 * Pocket list shop kinds: online mall, Chinese medicine store and preparation pharmacy, coded 1 to
 * 3.
 */
package com.melbelia.inquiry.doctor.api.request

enum class GetPocketListShopType(val intValue: Int) {

    /** 线上商城 */
    ONLINE_SHOPPING_MALL(1),

    /** 中式门店*/
    CHINESE_MEDICINE_MALL(2),

    /** 制剂药店*/
    PREPARATION_PHARMACY(3)

}
