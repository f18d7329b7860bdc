/*
 * Makes tappable text spans hand their click to a supplied View.OnClickListener.
 */
package com.pelvatro.base.text

import android.text.style.ClickableSpan
import android.view.View

class ClickSpanImpl(val listener: View.OnClickListener) : ClickableSpan() {
    override fun onClick(widget: View) {
        listener.onClick(widget)
    }
}
