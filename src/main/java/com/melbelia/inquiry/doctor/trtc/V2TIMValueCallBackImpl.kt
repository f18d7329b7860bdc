/*
 * Adapts a Tencent IM message-result callback to lambdas registered through error() and success().
 * Each outcome calls only its own lambda and does nothing if none was set. A later registration
 * replaces an earlier one.
 */
package com.melbelia.inquiry.doctor.trtc

import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

class V2TIMValueCallBackImpl : V2TIMValueCallback<V2TIMMessage> {

    private var error: ((code: Int, desc: String?) -> Unit)? = null
    private var success: ((message: V2TIMMessage) -> Unit)? = null

    fun error(block: (code: Int, desc: String?) -> Unit) {
        error = block
    }

    fun success(block: (message: V2TIMMessage) -> Unit) {
        success = block
    }

    override fun onError(errCode: Int, errMsg: String?) {
        error?.invoke(errCode, errMsg)
    }

    override fun onSuccess(timMessage: V2TIMMessage) {
        success?.invoke(timMessage)
    }

}
