/*
 * Adapts PermissionUtils.SimpleCallback to lambdas: granted and denied store the actions, and each
 * callback runs its stored action or does nothing if none was set. Registering again replaces the
 * earlier action.
 */
package com.pelvatro.base.util

import com.blankj.utilcode.util.PermissionUtils

class SimplePermissionCallbackImpl : PermissionUtils.SimpleCallback {
    private var onGranted: (() -> Unit)? = null
    private var onDenied: (() -> Unit)? = null

    fun granted(block: () -> Unit) {
        this.onGranted = block
    }

    fun denied(block: () -> Unit) {
        this.onDenied = block
    }

    override fun onGranted() {
        onGranted?.invoke()
    }

    override fun onDenied() {
        onDenied?.invoke()
    }
}
