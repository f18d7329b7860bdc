/*
 * Wraps ToastUtils so callers can show a short toast with one call.
 */
package com.pelvatro.base.util

import com.blankj.utilcode.util.ToastUtils

/**
 * Toast工具
 *
 */
object ToastHelper {
    fun showShort(text: CharSequence) {
        ToastUtils.showShort(text)
    }

}
