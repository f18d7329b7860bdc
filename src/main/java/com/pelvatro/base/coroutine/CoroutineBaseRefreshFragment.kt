/*
 * Builds a fragment's view inside a SmartRefreshLayout and ties pull-to-refresh to the business
 * callbacks. onCreateView reads the arguments, then wraps the subclass layout in the refresh
 * frame. onActivityCreated attaches the loading-status holder to mRvRefreshList before the
 * parent's setup runs. Reloads default to an automatic pull-down; success and failure close the
 * refresh indicator and pick the status view.
 */
package com.pelvatro.base.coroutine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.defaultHandleRefresh
import com.pelvatro.base.delegate.IRefreshView
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.pelvatro.network.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 默认刷新列表基类
 */
abstract class CoroutineBaseRefreshFragment<T : Any?> : CoroutineBaseFragment<T>(),
    IRefreshView, OnRefreshLoadMoreListener {

    /**刷新view*/
    lateinit var mSrRefresh: SmartRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initData runs before the views are built, so subclasses can use the arguments when
        // setRootLayout calls their hooks.
        initData(arguments)
        setRootLayout(bindLayout())
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The holder is created before the parent's onActivityCreated runs.
        initGloadingHolder()
        super.onActivityCreated(savedInstanceState)
    }

    override fun initGloadingHolder() {
        // The layout must contain mRvRefreshList; status views wrap that RecyclerView rather than
        // the whole page.
        val view: RecyclerView = findViewById(R.id.mRvRefreshList)
        gloadingHolder = getGloadingHolder(view)
    }

    override fun bindRefreshLayout(): Int = R.layout.common_refresh_vertical

    override fun setRootLayout(layoutId: Int) {
        super.setRootLayout(bindRefreshLayout())
        layoutInflater.inflate(
            layoutId,
            findViewById<ViewGroup>(R.id.mViewRefreshContent)
        )
        mSrRefresh = findViewById(R.id.mSrRefresh)
        mSrRefresh.setEnableRefresh(enableRefresh())
        mSrRefresh.setEnableLoadMore(false)
        mSrRefresh.setOnRefreshLoadMoreListener(this)
    }

    /**
     * Reloads show the refresh header by default instead of the status view.
     */
    override fun againLoadingMethod(): LoadingMethod = LoadingMethod.AUTO_PULL_DOWN

    override fun againDoBusiness() {
        // A fragment that is not resumed only sets isAgainLoad and makes no request.
        if (!isResumed) {
            isAgainLoad = true
            return
        }
        if (loadingMethod != LoadingMethod.STATUS_VIEW) {
            loadingMethod = againLoadingMethod()
        }
        if (loadingMethod == LoadingMethod.AUTO_PULL_DOWN) {
            // Unlike the activity, this uses autoRefresh() rather than the animation-only variant.
            mSrRefresh.autoRefresh()
        }
        // No direct request is made while the header is in PullDownToRefresh; in that case
        // onRefresh is left to call doBusiness.
        if (mSrRefresh.state != RefreshState.PullDownToRefresh) {
            doBusiness(loadingMethod)
        }
    }

    override fun businessError(errorInfo: ErrorInfo) {
        mSrRefresh.defaultHandleRefresh(false)
        if (loadingMethod == LoadingMethod.STATUS_VIEW) {
            showLoadFailed(errorInfo)
        } else {
            showLoadSuccess()
        }
    }

    /**
     * The method resets to SILENCE after each success, so the next reload does not repeat a dialog
     * or pull-down.
     */
    override fun businessComplete() {
        mSrRefresh.defaultHandleRefresh(true)
        showLoadSuccess()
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
