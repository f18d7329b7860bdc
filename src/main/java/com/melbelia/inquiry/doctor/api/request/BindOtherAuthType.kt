/*
 * Maps each third-party login type to its integer code in intValue.
 */
package com.melbelia.inquiry.doctor.api.request

enum class BindOtherAuthType(val intValue: Int) {
    //    1：微信登录 2：支付宝登录
    WECHAT(1),
    ALIPAY(2);
}
