/*
 * Runs an activity's await-style business block in a lifecycle-bound coroutine and maps its stages
 * onto loading UI. doBusiness cancels any earlier run and launches a new one with start, error and
 * finally callbacks. Those callbacks read the loadingMethod property to choose between status
 * view, dialog or nothing. A success sets that property to SILENCE, so later runs show no loading.
 */
package com.pelvatro.base.coroutine

import androidx.lifecycle.rxLifeScope
import com.pelvatro.base.BaseActivity
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.delegate.IActivity
import com.pelvatro.base.network.rxhttp.ErrorInfo
import kotlinx.coroutines.Job
import timber.log.Timber

abstract class CoroutineBaseActivity<T> : BaseActivity<T>(), IActivity, ICoroutineBusiness<T> {

    /**
     * Keeps the running business coroutine so a repeated doBusiness call can cancel the earlier
     * run before starting another.
     */
    internal var businessJob: Job? = null

    override fun doBusiness(loadingMethod: LoadingMethod) { // 这个方法是 协程版本的业务翻译 主要是在业务流程的各个阶段触发对应的回调进行ui、生命周期处理
        businessJob?.cancel()
        businessJob = rxLifeScope.launch(
            {
                getAwaitBlock().invoke(this)
                // Runs only if the block returns without throwing. A throw goes to the error
                // lambda instead.
                businessComplete()
            },
            {
                // Logs the failure before it is turned into an ErrorInfo for the UI.
                Timber.e(it)
                businessError(ErrorInfo(it))
            },
            { businessStart() },
            { businessFinally() }
        )
    }

    override fun businessStart() { // 业务开始
        when (loadingMethod) {
            LoadingMethod.STATUS_VIEW -> showLoading()
            LoadingMethod.DIALOG -> showDialogLoading(dialogLoadingTitle, dialogLoadingCancelable)
            else -> Unit
        }
    }

    override fun businessError(errorInfo: ErrorInfo) {// 业务错误处理
        // Only STATUS_VIEW shows a failure page. With DIALOG the error leaves the dialog up until
        // the finally stage.
        if (loadingMethod == LoadingMethod.STATUS_VIEW) {
            showLoadFailed(errorInfo)
        }
    }

    override fun businessComplete() {// 业务完成
        showLoadSuccess()
        if (loadingMethod == LoadingMethod.DIALOG) {
            hideDialogLoading()
        }
        // Because this runs after the dialog is hidden, businessFinally sees SILENCE and does not
        // hide it a second time.
        loadingMethod = LoadingMethod.SILENCE
    }

    override fun businessFinally() {// 业务结束
        // The dialog is hidden here when the business does not complete; businessComplete hides it on success.
        if (loadingMethod == LoadingMethod.DIALOG) {
            hideDialogLoading()
        }
    }
}
