/*
 * Constant key names for the WeChat and Alipay open ID values.
 */
package com.melbelia.inquiry.doctor.util

const val WECHAT_OPENID_KEY = "openid"
const val ALIPAY_OPENID_KEY = "alipay_open_id"
