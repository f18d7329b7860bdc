/*
 * Gives fragments the same refresh wrapper as the activity version. The subclass layout is
 * inflated into the refresh content view. The loading method picks how reloads are shown, and
 * status views cover only the refresh content.
 */
package com.pelvatro.base.rxjava

import android.view.View
import android.view.ViewGroup
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.defaultHandleRefresh
import com.pelvatro.base.delegate.IRefreshView
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.pelvatro.network.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

abstract class RxJavaBaseRefreshFragment<T> :
    RxJavaBaseFragment<T>(),
    IRefreshView,
    OnRefreshLoadMoreListener {

    internal lateinit var refreshLayout: RefreshLayout

    internal lateinit var refreshContentView: View

    override fun bindRefreshLayout(): Int = R.layout.common_refresh_vertical

    /**
     * The fields are assigned here and used by every later method, so this call must come first.
     * Load more is always disabled.
     */
    override fun setRootLayout(layoutId: Int) {
        super.setRootLayout(bindRefreshLayout())
        layoutInflater.inflate(layoutId, findViewById(R.id.mViewRefreshContent) as ViewGroup)
        refreshContentView = findViewById(R.id.mViewRefreshContent) as View
        refreshLayout = findViewById(R.id.mSrRefresh) as RefreshLayout
        refreshLayout.setEnableRefresh(enableRefresh())
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshLoadMoreListener(this)
    }

    /**
     * The loading holder is attached to refreshContentView rather than the whole root, so status
     * views replace only the refreshable part.
     */
    override fun initGloadingHolder() {
        gloadingHolder = getGloadingHolder(refreshContentView)
    }

    /**
     * When hidden, the reload is only flagged with isAgainLoad. A STATUS_VIEW method survives
     * repeated reloads, and any other method is recomputed by againLoadingMethod().
     */
    override fun againDoBusiness() {
        if (isHidden()) {
            isAgainLoad = true
        } else {
            if (loadingMethod != LoadingMethod.STATUS_VIEW) {
                loadingMethod = againLoadingMethod()
            }

            if (loadingMethod == LoadingMethod.AUTO_PULL_DOWN) {
                refreshLayout.autoRefresh()
            }

            // The state is read after autoRefresh(). If that call or a user gesture has put the
            // layout into PullDownToRefresh, doBusiness is not called here.
            if (refreshLayout.state != RefreshState.PullDownToRefresh) {
                doBusiness(loadingMethod)
            }
        }
    }

    /**
     * The refresh is finished as failed either way. Only STATUS_VIEW loads replace the content
     * with the error view.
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
        // Resetting to SILENCE makes the next reload quiet unless againLoadingMethod() or a
        // pull-down changes it.
        loadingMethod = LoadingMethod.SILENCE
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A pull-down always uses PULL_DOWN, so its result never shows the failed status view.
        loadingMethod = LoadingMethod.PULL_DOWN
        doBusiness(loadingMethod)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }

}
