package com.lzf.easyfloat.interfaces

import android.view.View

/** Stand-in for EasyFloat's OnInvokeView: receives the float's inflated view to set it up. */
fun interface OnInvokeView {
    fun invoke(view: View)
}
