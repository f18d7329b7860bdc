/*
 * A base fragment that wraps its layout in a Gloading holder, which shows loading, success, empty
 * and failed status views, and that runs doBusiness lazily on resume. onCreateView reads the
 * arguments, inflates the layout and returns the holder's wrapper instead of the layout itself.
 * onActivityCreated then sets up the views and the event bus. onResume picks a first, repeat or
 * deferred load from isLoaded, isAgainLoad and loadingMethod, which againDoBusiness and
 * onLoadRetry also update, and onDestroyView clears the flags.
 */
package com.pelvatro.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import com.billy.android.loading.Gloading
import com.pelvatro.base.delegate.IBusiness
import com.pelvatro.base.delegate.IFragment
import com.pelvatro.base.log.LogFragment
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.view.XPopupHelper
import com.pelvatro.base.view.gloading.GloadingData
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.xpopup.impl.LoadingPopupView

abstract class BaseFragment<T> : LogFragment(), IFragment, IBusiness<T> {
    lateinit var rootView: View
    lateinit var gloadingHolder: Gloading.Holder
    lateinit var loadingPopupView: LoadingPopupView
    private var isLoaded = false
    internal var loadingMethod = LoadingMethod.SILENCE
    internal var isAgainLoad = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initData runs before inflation, so subclasses can read their arguments before bindLayout
        // is used.
        initData(arguments)
        setRootLayout(bindLayout())
        // The holder is built from rootView, so setRootLayout must run first.
        initGloadingHolder()
        return gloadingHolder.wrapper
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView(savedInstanceState)
        initEventBus()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume while visible, the load uses firstLoadingMethod, which is the status
        // view by default. isLoaded is set even when the first load is disabled, so later resumes
        // go to the repeat or deferred branches.
        if (!isLoaded && !isHidden) {
            if (getEnableFirstDoBusiness()) {
                loadingMethod = firstLoadingMethod()
                doBusiness(loadingMethod)
                Log.d(logTag, "lazyInit:!!!!!!!")
            }
            isLoaded = true
            return
        }
        // When enabled, every later visible resume reloads and clears any pending isAgainLoad,
        // because this load covers it. It returns before the deferred branch, so only one load
        // runs.
        if (isLoaded && !isHidden && getEnableRepeatDoBusiness()) {
            // Once loadingMethod is STATUS_VIEW, it stays STATUS_VIEW. For example, after the
            // default first load, a repeat load still shows the status view rather than SILENCE.
            if (loadingMethod != LoadingMethod.STATUS_VIEW) {
                loadingMethod = repeatLoadingMethod()
            }
            doBusiness(loadingMethod)
            isAgainLoad = false
            Log.d(logTag, "isRepeatLoad:!!!!!!!")
            return
        }
        // Runs a reload that againDoBusiness flagged while the fragment was not resumed.
        if (isLoaded && !isHidden && isAgainLoad) {
            if (loadingMethod != LoadingMethod.STATUS_VIEW) {
                loadingMethod = againLoadingMethod()
            }
            doBusiness(loadingMethod)
            isAgainLoad = false
            Log.d(logTag, "isAgainLoad:!!!!!!!")
        }
    }

    @CallSuper
    override fun initEventBus() {
        LiveEventBus.get("2021", Any::class.java).observe(this, Observer<Any> { })
    }

    /** 动态获取控件 */
    override fun <T : View?> findViewById(@IdRes id: Int): T {
        // The cast to T is unchecked, so a mismatched type only fails where the result is used.
        return rootView.findViewById<View>(id) as T
    }

    override fun setBackgroundColor(@ColorRes color: Int) {
        rootView.setBackgroundColor(getColorInt(color))
    }

    override fun setBackgroundColor(colorString: String) {
        rootView.setBackgroundColor(getColorInt(colorString))
    }

    override fun setBackgroundResource(@DrawableRes resId: Int) {
        rootView.setBackgroundResource(resId)
    }

    override fun initGloadingHolder() {
        gloadingHolder = getGloadingHolder(rootView)
    }

    override fun setRootLayout(@LayoutRes layoutId: Int) {
        // The layout is inflated with no parent, so the layout_ attributes on its root element are
        // not applied here.
        rootView = layoutInflater.inflate(layoutId, null)
    }

    override fun showLoading() {
        resetGloadingHolder()
        gloadingHolder.showLoading()
    }

    override fun showLoadSuccess() {
        resetGloadingHolder()
        gloadingHolder.showLoadSuccess()
    }

    override fun showLoadFailed(errorInfo: ErrorInfo) {
        resetGloadingHolder()
        gloadingHolder.showLoadFailed()
    }

    override fun showEmpty() {
        resetGloadingHolder()
        gloadingHolder.showEmpty()
    }

    override fun showNetWorkError() {}

    override fun showLoadingStatus(status: Int, data: Any?) {
        // Unlike the show methods, this keeps the given data and does not reattach the default
        // data or the retry callback.
        gloadingHolder.withData(data).showLoadingStatus(status)
    }

    override fun getGloadingWithData(): GloadingData {
        return GloadingData(17)
    }

    private fun resetGloadingHolder() {
        // Before each status change, this reattaches the data from getGloadingWithData and a retry
        // callback that reloads through onLoadRetry.
        gloadingHolder.withData(getGloadingWithData()).withRetry { onLoadRetry() }
    }

    override fun showDialogLoading(
        title: CharSequence?,
        isCancelable: Boolean
    ) {
        loadingPopupView = XPopupHelper.createLoadingDialog(
            rootView.context,
            title,
            isCancelable
        )
        loadingPopupView.show()
    }

    override fun hideDialogLoading() {
        // Calling this before showDialogLoading has created the popup fails, because the lateinit
        // field is not yet set.
        if (loadingPopupView.isDismiss) {
            return
        }
        loadingPopupView.dismiss()
    }

    override fun firstLoadingMethod(): LoadingMethod {
        return LoadingMethod.STATUS_VIEW
    }

    override fun repeatLoadingMethod(): LoadingMethod {
        return LoadingMethod.SILENCE
    }

    override fun againLoadingMethod(): LoadingMethod {
        return LoadingMethod.SILENCE
    }

    override fun onLoadRetry() {
        // A retry forces the status view, so the user sees loading again, and the later repeat or
        // deferred loads keep it.
        loadingMethod = LoadingMethod.STATUS_VIEW
        doBusiness(loadingMethod)
    }

    override fun againDoBusiness() {
        // 如果当前页面没显示，就置个标志， 等到当前页面出现了，再刷新
        if (!isResumed) {
            isAgainLoad = true
        } else {
            // Follows the same rule as onResume: STATUS_VIEW is kept, and any other method is
            // replaced by againLoadingMethod.
            if (loadingMethod != LoadingMethod.STATUS_VIEW) {
                loadingMethod = againLoadingMethod()
            }
            doBusiness(loadingMethod)
        }
    }

    override fun getEnableFirstDoBusiness(): Boolean = true

    override fun getEnableRepeatDoBusiness(): Boolean = false

    override fun initImmersionBar() {}

    val debouchingClick: View.OnClickListener = object : View.OnClickListener { // 防抖动
        override fun onClick(v: View) {
            onDebouchingClick(v)
        }
    }

    val aTag: String
        get() = this::class.java.name

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view created for this fragment is treated as a first load again.
        isLoaded = false
        isAgainLoad = false
    }
}
