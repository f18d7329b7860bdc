/*
 * Adapts ShareSDK's PlatformActionListener callbacks to lambdas registered with confirm, cancel
 * and error. Each SDK callback passes its arguments unchanged to the matching lambda.
 */
package com.melbelia.inquiry.doctor.util

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import java.util.HashMap

/**
 * ShareSDK平台动作调用处理辅助类
 *
 * 将[PlatformActionListener]转换为DSL样式
 */
class PlatformActionListenerImpl : PlatformActionListener {
    /**
     * Each slot stays null until a lambda is registered, so an event with no lambda is ignored.
     * Registering again replaces the earlier lambda.
     */
    private var confirm: ((Platform?, Int, HashMap<String, Any>?) -> Unit)? = null
    private var cancel: ((Platform?, Int) -> Unit)? = null
    private var error: ((Platform?, Int, Throwable?) -> Unit)? = null
    fun confirm(block: (Platform?, Int, HashMap<String, Any>?) -> Unit) {
        confirm = block
    }

    fun cancel(block: (Platform?, Int) -> Unit) {
        cancel = block
    }

    fun error(block: (Platform?, Int, Throwable?) -> Unit) {
        error = block
    }

    override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
        confirm?.invoke(platform, action, data)
    }

    override fun onCancel(platform: Platform?, action: Int) {
        cancel?.invoke(platform, action)
    }

    override fun onError(platform: Platform?, action: Int, data: Throwable?) {
        error?.invoke(platform, action, data)
    }
}
