/*
 * Adapts PermissionUtils.SimpleCallback to optional lambdas. Each outcome runs its own lambda, if
 * one is set, and then onFinally. granted() supplies the grant lambda and replaces any earlier
 * one.
 */
package com.melbelia.inquiry.doctor.trtc

import com.blankj.utilcode.util.PermissionUtils

/**
 * 权限申请回调
 */
class SimplePermissionCallbackImpl : PermissionUtils.SimpleCallback {

    private var onGranted: (() -> Unit)? = null
    private var onDenied: (() -> Unit)? = null
    private var onFinally: (() -> Unit)? = null

    fun granted(impl: () -> Unit) {
        onGranted = impl
    }

    override fun onGranted() {
        onGranted?.invoke()
        onFinally?.invoke()
    }

    override fun onDenied() {
        onDenied?.invoke()
        onFinally?.invoke()
    }

}
