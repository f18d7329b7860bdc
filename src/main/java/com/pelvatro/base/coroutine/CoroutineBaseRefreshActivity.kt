/*
 * Wraps an activity's content layout in a SmartRefreshLayout and ties pull-to-refresh to the
 * business callbacks. setRootLayout inflates the refresh frame as root, nests the subclass layout
 * in mViewRefreshContent, and registers this activity as listener with load-more off.
 * againDoBusiness picks the loading method and starts a request unless a pull-down is in progress.
 * businessComplete and businessError close the refresh indicator and choose between the status
 * view and the content.
 */
package com.pelvatro.base.coroutine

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

/**
 * 刷新基类
 */
abstract class CoroutineBaseRefreshActivity<T : Any?> : CoroutineBaseTitleActivity<T>(),
    IRefreshView, OnRefreshLoadMoreListener {

    /**刷新view*/
    lateinit var refreshLayout: RefreshLayout
    /**刷新内容view*/
    lateinit var refreshContentView: View

    override fun bindRefreshLayout(): Int = R.layout.common_refresh_vertical

    /**
     * layoutId does not become the root: bindRefreshLayout() does, and layoutId is inflated into
     * its content container.
     */
    override fun setRootLayout(layoutId: Int) {
        super.setRootLayout(bindRefreshLayout())
        layoutInflater.inflate(layoutId, findViewById<ViewGroup>(R.id.mViewRefreshContent))
        refreshContentView = findViewById(R.id.mViewRefreshContent)
        refreshLayout = findViewById<SmartRefreshLayout>(R.id.mSrRefresh)
        refreshLayout.setEnableRefresh(enableRefresh())
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshLoadMoreListener(this)
    }

    override fun againDoBusiness() {
        // While hidden, the reload is only flagged through isAgainLoad and no request is made.
        if (isHidden) {
            isAgainLoad = true
            return
        }
        // STATUS_VIEW is kept so a retry after a failure page still uses the status view; any
        // other method becomes againLoadingMethod().
        if (loadingMethod != LoadingMethod.STATUS_VIEW) {
            loadingMethod = againLoadingMethod()
        }
        // State is read before autoRefreshAnimationOnly(), which plays the header animation
        // without calling onRefresh, so doBusiness must still run here unless the user is already
        // pulling down.
        val isPullingDown = refreshLayout.state == RefreshState.PullDownToRefresh
        if (loadingMethod == LoadingMethod.AUTO_PULL_DOWN) {
            refreshLayout.autoRefreshAnimationOnly()
        }
        if (!isPullingDown) {
            doBusiness(loadingMethod)
        }
    }

    /**
     * Only STATUS_VIEW loads show the failure page; for other methods the existing content stays
     * visible.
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
        // The method resets to SILENCE after each success, so a later doBusiness without a new
        // method loads quietly.
        if (loadingMethod == LoadingMethod.DIALOG) hideDialogLoading()
        loadingMethod = LoadingMethod.SILENCE
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadingMethod = LoadingMethod.PULL_DOWN
        doBusiness(loadingMethod)
    }

    /**
     * Left empty because load-more is disabled in setRootLayout.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }

}
