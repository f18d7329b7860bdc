/*
 * Gives fragments the same lifecycle-bound coroutine business flow as the activity base.
 * doBusiness cancels the previous job and wires start, error, complete and finally to loading UI
 * chosen by the loadingMethod property. Unlike the activity version, errors go to businessError
 * without logging. After a success the property becomes SILENCE, so later runs show no loading.
 */
package com.pelvatro.base.coroutine

import androidx.lifecycle.rxLifeScope
import com.pelvatro.base.BaseFragment
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.delegate.IFragment
import com.pelvatro.base.network.rxhttp.ErrorInfo
import kotlinx.coroutines.Job

abstract class CoroutineBaseFragment<T> : BaseFragment<T>(), IFragment, ICoroutineBusiness<T> {

    /**
     * Reference to the current run, cancelled whenever doBusiness is called again.
     */
    internal var businessJob: Job? = null

    override fun doBusiness(loadingMethod: LoadingMethod) { // 这个方法是 协程版本的业务翻译 主要是在业务流程的各个阶段触发对应的回调进行ui、生命周期处理
        businessJob?.cancel()
        businessJob = rxLifeScope.launch(
            {
                getAwaitBlock().invoke(this)
                // Reached only when the await block finishes without throwing.
                businessComplete()
            },
            { businessError(ErrorInfo(it)) },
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
        if (loadingMethod == LoadingMethod.STATUS_VIEW) {
            // DIALOG and SILENCE show no failure UI here. A dialog is left for the finally stage
            // to close.
            showLoadFailed(errorInfo)
        }
    }

    override fun businessComplete() {// 业务完成
        showLoadSuccess()
        if (loadingMethod == LoadingMethod.DIALOG) {
            hideDialogLoading()
        }
        // Set after the dialog is hidden, which stops businessFinally from hiding it again and
        // keeps later runs quiet.
        loadingMethod = LoadingMethod.SILENCE
    }

    override fun businessFinally() {// 业务结束
        // The dialog is hidden here so it closes when the business does not complete; businessComplete hides it on success.
        if (loadingMethod == LoadingMethod.DIALOG) {
            hideDialogLoading()
        }
    }

}
