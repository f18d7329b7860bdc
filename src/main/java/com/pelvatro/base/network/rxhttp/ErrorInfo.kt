/*
 * Turns any Throwable from a request into an errorCode and a user-facing errorMsg, chosen once in
 * init by the exception type.
 */
package com.pelvatro.base.network.rxhttp

import com.google.gson.JsonSyntaxException
import com.pelvatro.base.text.getString
import com.pelvatro.network.R
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

class ErrorInfo(val throwable: Throwable) {

    /**
     * Stays -1 for every branch except ParseException, which is the only one that reads a code.
     */
    var errorCode = -1

    /**
     * Default text used when the throwable has no message of its own.
     */
    var errorMsg = "未知错误"

    /**
     * Branches are checked in order and the first match wins, so a subtype must come before its
     * supertype.
     */
    init {
        when (throwable) {
            is UnknownHostException -> {
                errorMsg = "网络异常"
            }
            is SocketTimeoutException, is TimeoutException -> {
                errorMsg = getString(R.string.time_out_please_try_again_later)
            }
            is ConnectException -> {
                errorMsg = getString(R.string.esky_service_exception)
            }
            is HttpStatusCodeException -> {
                errorMsg = "请求异常"
            }
            is JsonSyntaxException -> {
                errorMsg = "数据解析失败"
            }
            is ParseException -> {
                // The code is parsed from the message text: "401" gives 401, while "abc" or null
                // gives -1.
                errorCode = throwable.localizedMessage?.toIntOrNull() ?: -1
                errorMsg = throwable.message ?: errorMsg
            }
            else -> {
                // Any other throwable keeps the default text only when its message is null.
                errorMsg = throwable.message ?: errorMsg
            }
        }
    }

}
