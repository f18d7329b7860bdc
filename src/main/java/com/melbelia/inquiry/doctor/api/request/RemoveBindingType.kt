/*
 * Integer codes naming which payment binding is removed.
 */
package com.melbelia.inquiry.doctor.api.request

enum class RemoveBindingType(val intValue: Int) {
    WECHAT(1),
    ALIPAY(2)
}
