/*
 * Provides a generic activity base that runs a fixed setup sequence in onCreate and decides in
 * onResume whether to call doBusiness with a LoadingMethod chosen by overridable hooks. The flags
 * isLoaded, isHidden and isAgainLoad carry state across lifecycle callbacks, so a reload requested
 * while paused is replayed on the next resume. Status screens go through a Gloading holder that is
 * re-armed before each show, and blocking progress uses an XPopup loading dialog.
 */
package com.pelvatro.base

import android.os.Bundle
import android.util.Log
import android.view.View
import android.graphics.drawable.Drawable
import android.content.res.Resources
import com.billy.android.loading.Gloading
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.delegate.IActivity
import com.pelvatro.base.delegate.IBusiness
import com.pelvatro.base.log.LogActivity
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.view.XPopupHelper
import com.pelvatro.base.view.gloading.GloadingData
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.pelvatro.network.R
import com.lxj.xpopup.impl.LoadingPopupView
import me.jessyan.autosize.AutoSizeCompat

abstract class BaseActivity<T> : LogActivity(),
        IActivity,
        IBusiness<T> {
    /**
     * Set in initGloadingHolder during onCreate, and every status method reads it, so calling one
     * earlier throws for an uninitialized lateinit.
     */
    lateinit var gloadingHolder: Gloading.Holder
    /**
     * Method passed to the latest doBusiness call, kept across resumes so later branches can check
     * whether it is STATUS_VIEW.
     */
    internal var loadingMethod: LoadingMethod = LoadingMethod.SILENCE
    /**
     * True between onPause and onResume, and againDoBusiness checks it to defer loading while the
     * screen is not in front.
     */
    internal var isHidden: Boolean = false
    /**
     * Set by againDoBusiness while hidden, then consumed and cleared by onResume.
     */
    internal var isAgainLoad: Boolean = false//是否重新加载
    /**
     * False until the first onResume, so the first-load branch runs once per creation; onDestroy
     * resets it.
     */
    private var isLoaded: Boolean = false//是否执行过加载
    lateinit var loadingPopupView: LoadingPopupView

    /**
     *    防抖动的点击
     */
    val debouchingClick: View.OnClickListener = View.OnClickListener {
        onDebouchingClick(it)
    }

    /**
     * 当前类的完整类名
     */
    val aTag: String
        get() = this::class.java.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData(intent.extras)
        setRootLayout(bindLayout())
        initImmersionBar()
        // Runs after setRootLayout so the holder is built once the content view is set, and before
        // initView so subclasses can use it there.
        initGloadingHolder()
        initView(savedInstanceState)
        initEventBus()
    }

    override fun onResume() {
        super
                .onResume()
        isHidden = false
        // With the default hooks, the first resume calls doBusiness(STATUS_VIEW) and later resumes
        // call it only if isAgainLoad was set, because repeat is off. When repeat is enabled, its
        // branch wins and also clears isAgainLoad.
        if (!isLoaded) {
            //首次执行
            if (getEnableFirstDoBusiness()) {
                loadingMethod = firstLoadingMethod()
                doBusiness(loadingMethod)
                Log.d(logTag, "lazyInit:!!!!!!!")
            }
            isLoaded = true
        } else if (isLoaded && getEnableRepeatDoBusiness()) {
            //重复执行
            if (loadingMethod != LoadingMethod.STATUS_VIEW)
                // Only a method other than STATUS_VIEW is swapped for repeatLoadingMethod(). After
                // the default first load the value is STATUS_VIEW, so it is passed on unchanged.
                loadingMethod = repeatLoadingMethod()
            doBusiness(loadingMethod)
            isAgainLoad = false
            Log.d(logTag, "isRepeatLoad:!!!!!!!")
        } else if (isLoaded && isAgainLoad) {
            //重新加载刷新数据
            if (loadingMethod != LoadingMethod.STATUS_VIEW)
                loadingMethod = againLoadingMethod()
            doBusiness(loadingMethod)
            isAgainLoad = false
            Log.d(logTag, "isAgainLoad:!!!!!!!")
        }
    }


    override fun onPause() {
        super.onPause()
        isHidden = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isLoaded = false
        isAgainLoad = false
    }

    override fun getResources(): Resources {
        // Reapplies AutoSize's global density adaptation on every lookup before the resources are
        // returned.
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()))
        return super.getResources()
    }

    /*-----------------------------------布局--------------------------------------------*/

    /** Typed lookup the subclasses use as non-null (a missing id still gives null, unchecked). */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color._ffffff)
                .navigationBarEnable(false)
                .init()
    }

    override fun setRootLayout(layoutId: Int) {
        setContentView(layoutId)
    }

    override fun initGloadingHolder() {
        gloadingHolder = getGloadingHolder(this)
    }

    override fun setBackgroundColor(color: Int) {
        window.decorView.setBackgroundColor(getColorInt(color))
    }

    override fun setBackgroundColor(value: String) {
        window.decorView.setBackgroundColor(getColorInt(value))
    }

    override fun setBackgroundResource(resid: Int) {
        window.decorView.setBackgroundResource(resid)
    }

    override fun setBackground(value: Drawable) {
        window.decorView.background = value
    }

    override fun getBackground(): Drawable {
        return window.decorView.background
    }

    /**
     * 显示加载状态界面
     */
    override fun showLoading() {
        // Re-arms the holder with default data and the retry callback before switching screens, as
        // the other fixed-status methods do.
        resetGloadingHolder()
        gloadingHolder.showLoading()
    }

    /**
     *  显示加载成功状态界面
     */
    override fun showLoadSuccess() {
        resetGloadingHolder()
        gloadingHolder.showLoadSuccess()
    }

    /**
     * 　显示加载失败界面
     */
    override fun showLoadFailed(errorInfo: ErrorInfo) {
        resetGloadingHolder()
        gloadingHolder.showLoadFailed()
    }

    /**
     * 显示网络错误界面
     */
    override fun showNetWorkError() {
        resetGloadingHolder()
    }

    /**
     *　显示空白页
     */
    override fun showEmpty() {
        resetGloadingHolder()
        gloadingHolder.showEmpty()
    }

    /**
     * 加载自定义状态的视图
     */
    override fun showLoadingStatus(status: Int, data: Any?) {
        // Unlike the fixed-status methods, this uses the caller's data and does not re-arm the
        // retry callback.
        gloadingHolder
                .withData(data)
                .showLoadingStatus(status)
    }

    override fun getGloadingWithData(): GloadingData = GloadingData()

    private fun resetGloadingHolder() {
        gloadingHolder.withData(getGloadingWithData())
                .withRetry {
                    onLoadRetry()
                }
    }

    override fun showDialogLoading(title: CharSequence?, isCancelable: Boolean) {
        // Builds and shows a new popup on every call, and hideDialogLoading acts only on the one
        // created last.
        loadingPopupView = XPopupHelper.createLoadingDialog(
                this,
                title, isCancelable)
        loadingPopupView.show()
    }

    override fun hideDialogLoading() {
        // Returns early when the last popup is already dismissed, so repeated hide calls are
        // harmless.
        if (loadingPopupView.isDismiss) {
            return
        }
        loadingPopupView.dismiss()
    }

    /*-----------------------------------布局--------------------------------------------*/

    /*-----------------------------------数据加载--------------------------------------------*/

    /**
     * 首次加载状态
     */
    override fun firstLoadingMethod(): LoadingMethod = LoadingMethod.STATUS_VIEW

    /**
     * 重复加载状态
     */
    override fun repeatLoadingMethod(): LoadingMethod = LoadingMethod.SILENCE

    /**
     * 重新加载状态
     */
    override fun againLoadingMethod(): LoadingMethod = LoadingMethod.SILENCE

    override fun onLoadRetry() {
        loadingMethod = LoadingMethod.STATUS_VIEW
        doBusiness(loadingMethod)
    }

    override fun againDoBusiness() {
        // While paused, this only records the request, and onResume replays it in its again branch
        // unless repeat loading is enabled.
        if (isHidden) {
            isAgainLoad = true
            return
        }
        if (loadingMethod != LoadingMethod.STATUS_VIEW)
            loadingMethod = againLoadingMethod()
        doBusiness(loadingMethod)
    }

    /**
     * 是否启用 FirstDoBusiness
     */
    override fun getEnableFirstDoBusiness(): Boolean {
        return true
    }

    /**
     * 是否启用 RepeatDoBusiness
     */
    override fun getEnableRepeatDoBusiness(): Boolean {
        return false
    }

    override fun initEventBus() {
    }

    /*-----------------------------------数据加载--------------------------------------------*/

}
