package com.pelvatro.base.delegate

import android.view.View
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.base.view.gloading.GloadingData

/**
 * What a screen (activity or fragment) of the base library offers: its layout, the Gloading status
 * views, the loading dialog, how each kind of load shows itself, and the debounced click.
 */
interface IView : IToast {

    fun bindLayout(): Int

    fun setRootLayout(layoutId: Int)

    fun initImmersionBar()

    fun showLoading()

    fun showLoadSuccess()

    fun showLoadFailed(errorInfo: ErrorInfo)

    fun showNetWorkError()

    fun showEmpty()

    /** Shows a custom Gloading status (the app's own codes), handing [data] to its view. */
    fun showLoadingStatus(status: Int, data: Any? = null)

    /** Data given to the standard status views. */
    fun getGloadingWithData(): GloadingData

    /** Title of the loading dialog when none is given. */
    val dialogLoadingTitle: CharSequence
        get() = "加载中..."

    /** Whether the back key closes the loading dialog when nothing else is given. */
    val dialogLoadingCancelable: Boolean
        get() = false

    fun showDialogLoading(title: CharSequence? = dialogLoadingTitle, isCancelable: Boolean = dialogLoadingCancelable)

    fun hideDialogLoading()

    fun firstLoadingMethod(): LoadingMethod

    fun repeatLoadingMethod(): LoadingMethod

    fun againLoadingMethod(): LoadingMethod

    /** The "retry" of the load-failed view. */
    fun onLoadRetry()

    fun onDebouchingClick(view: View)
}
