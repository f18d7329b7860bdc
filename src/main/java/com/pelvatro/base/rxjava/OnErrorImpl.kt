/*
 * Handles a failed request as an RxJava error consumer. It wraps the throwable in ErrorInfo, runs
 * the optional callback first, then shows the view's failed state, a toast and a log entry.
 */
package com.pelvatro.base.rxjava

import com.blankj.utilcode.util.ToastUtils
import com.pelvatro.base.delegate.IView
import com.pelvatro.base.network.rxhttp.ErrorInfo
import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * @desc    请求数据失败
 */
class OnErrorImpl(
    private val view: IView? = null,
    private val standbyMsg: String? = null,
    private val showToast: Boolean = true,
    private val block: ((ErrorInfo) -> Unit)? = null
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        val errorInfo = ErrorInfo(t)
        block?.run {
            this(errorInfo)
        }
        view?.showLoadFailed(errorInfo)
        if (showToast) {
            // When standbyMsg is given, it replaces the error's own message.
            ToastUtils.showShort(standbyMsg ?: errorInfo.errorMsg)
        }

        Timber.e(errorInfo.throwable)
    }
}
