/*
 * Maps each payment method to an integer code and two display strings, with lookup by code or by
 * the short text.
 */
package com.melbelia.inquiry.doctor.api

enum class PayMethod(val intValue: Int, val textValue: String, val drugOrderDetailsValue: String) {
    WECHAT(1, "微信", "微信支付"),
    ALIPAY(2, "支付宝", "支付宝支付");

    companion object {
        fun find(value: Int): PayMethod? {
            PayMethod.values().forEach {
                if (it.intValue == value) return it
            }
            return null
        }

        /**
         * Matches textValue only, so the longer drugOrderDetailsValue text returns null, as does
         * any unknown value.
         */
        fun find(value: String): PayMethod? {
            PayMethod.values().forEach {
                if (it.textValue == value) return it
            }
            return null
        }
    }

}
