/*
 * Wraps suspend work in coroutines launched from a LifecycleOwner's rxLifeScope, adding shared
 * error handling and UI feedback. Every variant wraps a thrown error in ErrorInfo, passes it to
 * onError, may toast a message and logs it through Timber, while onStart and onFinally wrap the
 * block. The variants differ in feedback: a dialog driven through IView, page states driven
 * through a Gloading.Holder, or none. The LifecycleOwner receivers return the Job; the deprecated
 * suspend-lambda receivers return nothing.
 */
package com.pelvatro.base.coroutine

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.rxLifeScope
import com.billy.android.loading.Gloading
import com.blankj.utilcode.util.ToastUtils
import com.pelvatro.base.delegate.IView
import com.pelvatro.base.network.rxhttp.ErrorInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * The receiver runs first and its result is discarded; onNext fires only if it finishes without
 * throwing.
 */
@Deprecated("已废弃，后期删除")
fun <T> (suspend () -> T).launch(
    lifecycleOwner: LifecycleOwner,
    isShowToast: Boolean = true,
    errorMsg: String? = null,
    onNext: (() -> Unit)? = null,
    onError: ((ErrorInfo) -> Unit)? = null,
    onStart: (() -> Unit)? = null,
    onFinally: (() -> Unit)? = null
) {
    lifecycleOwner.rxLifeScope.launch(
        catch = {
            val errorInfo = ErrorInfo(it)
            onError?.invoke(errorInfo)
            if (isShowToast) {
                // A non-null errorMsg replaces the message that ErrorInfo derives from the
                // exception.
                ToastUtils.showShort(errorMsg ?: errorInfo.errorMsg)
            }
            Timber.e(it)
        },
        onStart = {
            onStart?.invoke()
        },
        onFinally = {
            onFinally?.invoke()
        },
        block = { invoke() ; onNext?.invoke() }
    )
}

/**
 * The dialog opens after the caller's onStart and closes after the caller's onFinally.
 */
@Deprecated("已废弃，后期删除")
fun <T> (suspend () -> T).launchDialogLoading(
    lifecycleOwner: LifecycleOwner,
    iView: IView,
    title: CharSequence = iView.dialogLoadingTitle,
    isCancelable: Boolean = iView.dialogLoadingCancelable,
    isShowToast: Boolean = true,
    errorMsg: String? = null,
    onError: ((ErrorInfo) -> Unit)? = null,
    onStart: (() -> Unit)? = null,
    onFinally: (() -> Unit)? = null
) {
    // The dialog is hidden in onFinally, so it closes on success and on error alike.
    lifecycleOwner.rxLifeScope.launch(
        catch = {
            val errorInfo = ErrorInfo(it)
            onError?.invoke(errorInfo)
            if (isShowToast) {
                ToastUtils.showShort(errorMsg ?: errorInfo.errorMsg)
            }
            Timber.e(it)
        },
        onStart = {
            onStart?.invoke()
            iView.showDialogLoading(title, isCancelable)
        },
        onFinally = {
            onFinally?.invoke()
            iView.hideDialogLoading()
        },
        block = { invoke() }
    )
}

/**
 * A null block still launches, so the dialog is shown and hidden with no work between.
 */
fun LifecycleOwner.launchDialogLoading(
    iView: IView,
    title: CharSequence = iView.dialogLoadingTitle,
    isCancelable: Boolean = iView.dialogLoadingCancelable,
    isShowToast: Boolean = true,
    errorMsg: String? = null,
    onError: ((ErrorInfo) -> Unit)? = null,
    onStart: (() -> Unit)? = null,
    onFinally: (() -> Unit)? = null,
    block: (suspend CoroutineScope.() -> Unit)? = null
): Job = rxLifeScope.launch(
    catch = {
        val errorInfo = ErrorInfo(it)
        onError?.invoke(errorInfo)
        if (isShowToast) {
            ToastUtils.showShort(errorMsg ?: errorInfo.errorMsg)
        }
        Timber.e(it)
    },
    onStart = {
        onStart?.invoke()
        iView.showDialogLoading(title, isCancelable)
    },
    onFinally = {
        onFinally?.invoke()
        iView.hideDialogLoading()
    },
    block = { block?.invoke(this) }
)

/**
 * Returns the Job; the holder moves to loading at start and to failed on any caught error.
 */
fun LifecycleOwner.launchLoading(
    holder: Gloading.Holder,
    isShowToast: Boolean = true,
    errorMsg: String? = null,
    isShowEmpty: Boolean = false,
    onError: ((ErrorInfo) -> Unit)? = null,
    onStart: (() -> Unit)? = null,
    onFinally: (() -> Unit)? = null,
    block: (suspend CoroutineScope.() -> Boolean)? = null
): Job = rxLifeScope.launch(
    catch = {
        val errorInfo = ErrorInfo(it)
        onError?.invoke(errorInfo)
        if (isShowToast && it !is CancellationException) {
            // Cancellation skips the toast but still reaches onError, the log and showLoadFailed.
            ToastUtils.showShort(errorMsg ?: errorInfo.errorMsg)
        }
        Timber.e(it)
        holder.showLoadFailed()
    },
    onStart = {
        onStart?.invoke()
        holder.showLoading()
    },
    onFinally = {
        onFinally?.invoke()
    },
    block = {
        // block returns true when the loaded result is empty
        val isEmpty = block?.invoke(this)
        delay(500)
        if (isEmpty == true && isShowEmpty) {
            // Empty state needs both flags: block returning true with isShowEmpty false still goes
            // to success.
            holder.showEmpty()
        } else {
            // Also reached when block is null, since null isEmpty is not equal to true.
            holder.showLoadSuccess()
        }
    }
)

/**
 * The plain variant has no UI state, so it suits callers that handle progress themselves.
 */
fun LifecycleOwner.launch(
    isShowToast: Boolean = true, errorMsg: String? = null, onError: ((ErrorInfo) -> Unit)? = null,
    onStart: (() -> Unit)? = null, onFinally: (() -> Unit)? = null, block: (suspend CoroutineScope.() -> Unit)? = null
): Job = rxLifeScope.launch(
    catch = {
        val errorInfo = ErrorInfo(it)
        onError?.invoke(errorInfo)
        if (isShowToast && it !is CancellationException) {
            // Cancellation is filtered here, so leaving the lifecycle raises no toast.
            ToastUtils.showShort(errorMsg ?: errorInfo.errorMsg)
        }
        Timber.e(it)
    },
    onStart = {
        onStart?.invoke()
    },
    onFinally = {
        onFinally?.invoke()
    },
    block = { block?.invoke(this) },
)
