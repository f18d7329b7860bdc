/*
 * Puts a vertical refresh layout inside the title screen and ties pull-to-refresh to the load
 * cycle. setRootLayout nests the layouts, and loadingMethod decides how each reload is shown:
 * againDoBusiness or onRefresh sets it, and businessComplete or businessError reads it.
 */
package com.pelvatro.base.rxjava

import android.view.View
import android.view.ViewGroup
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.defaultHandleRefresh
import com.pelvatro.base.delegate.IRefreshView
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.network.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

abstract class RxJavaBaseRefreshActivity<T> :
    RxJavaBaseTitleActivity<T>(),
    IRefreshView,
    OnRefreshLoadMoreListener {

    lateinit var refreshLayout: RefreshLayout

    lateinit var refreshContentView: View

    override fun bindRefreshLayout(): Int = R.layout.common_refresh_vertical

    /**
     * Both lateinit fields are assigned only here, so this must run before either is read. Load
     * more is always switched off, and this class receives the refresh callbacks.
     */
    override fun setRootLayout(layoutId: Int) {
        super.setRootLayout(bindRefreshLayout())
        // The subclass layout goes inside the refresh content view, so pulling moves the subclass
        // content.
        layoutInflater.inflate(layoutId, findViewById<ViewGroup>(R.id.mViewRefreshContent))
        refreshContentView = findViewById(R.id.mViewRefreshContent)
        refreshLayout = findViewById<SmartRefreshLayout>(R.id.mSrRefresh)
        refreshLayout.setEnableRefresh(enableRefresh())
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshLoadMoreListener(this)
    }

    /**
     * While hidden, the method only sets isAgainLoad, so the reload happens later. Otherwise a
     * STATUS_VIEW method is kept and any other method is replaced by againLoadingMethod().
     */
    override fun againDoBusiness() {
        if (isHidden) {
            isAgainLoad = true
        } else {
            if (loadingMethod != LoadingMethod.STATUS_VIEW) {
                loadingMethod = againLoadingMethod()
            }

            // The state is read before the animation starts. If the user is already pulling down,
            // doBusiness is skipped here and the load is left to the refresh gesture.
            val isPullingDown = refreshLayout.state == RefreshState.PullDownToRefresh
            if (loadingMethod == LoadingMethod.AUTO_PULL_DOWN) {
                refreshLayout.autoRefreshAnimationOnly()
            }

            if (!isPullingDown) {
                doBusiness(loadingMethod)
            }
        }
    }

    /**
     * A failure shows the failed view only for STATUS_VIEW. Pull-down and silent loads keep the
     * current content visible.
     */
    override fun businessError(errorInfo: ErrorInfo) {
        refreshLayout.defaultHandleRefresh(false)
        if (loadingMethod == LoadingMethod.STATUS_VIEW) {
            showLoadFailed(errorInfo)
        } else {
            showLoadSuccess()
        }
    }

    override fun businessComplete() {
        refreshLayout.defaultHandleRefresh(true)
        showLoadSuccess()
        // Later reloads start from SILENCE unless againLoadingMethod() or a pull-down picks
        // another method.
        loadingMethod = LoadingMethod.SILENCE
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // PULL_DOWN makes a failure keep the content on screen instead of showing the failed view.
        loadingMethod = LoadingMethod.PULL_DOWN
        doBusiness(loadingMethod)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }

}
