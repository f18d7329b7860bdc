/*
 * Default toast helpers that pass the text to ToastUtils for short or long display.
 */
package com.pelvatro.base.delegate

import com.blankj.utilcode.util.ToastUtils

interface IToast {

    fun showShortToast(text: CharSequence) {
        ToastUtils.showShort(text)
    }

    fun showLongToast(text: CharSequence) {
        ToastUtils.showLong(text)
    }

}
