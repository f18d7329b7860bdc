/*
 * Inflates a fixed layout into a FrameLayout and registers itself through
 * applyDebouchingClickListener; with no data, only the layout decides what appears.
 */
package com.melbelia.inquiry.doctor.view.gloading

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener

class GloadingWithdrawWithdrawingView(context: Context) : FrameLayout(context), View.OnClickListener {

    override fun onClick(v: View?) {
    }

    init {
        inflate(context, R.layout.layout_withdraw_withdrawing, this)
        applyDebouchingClickListener(this, this)
    }
}
