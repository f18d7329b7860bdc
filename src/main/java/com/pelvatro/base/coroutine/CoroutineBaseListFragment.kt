/*
 * Base fragment that loads a whole list in one request and shows it in a RecyclerView inside a
 * pull-to-refresh layout. doBusiness runs the block from getAwaitBlock on the lifecycle scope and
 * keeps the result in _list. businessComplete then either appends that result (when the layout is
 * in its load-more state) or replaces the adapter's data. businessError steps the page number back
 * and picks the failure view. Load-more is off by default, and both pull-down refresh and
 * againDoBusiness reset to page 1.
 */
package com.pelvatro.base.coroutine

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvatro.base.defaultHandleRefresh
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.delegate.IRefreshMoreView
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.network.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

import timber.log.Timber

/**
 * @description  普通集合请求Fragment基类
 */
abstract class CoroutineBaseListFragment<AD : BaseQuickAdapter<ENTITY, BaseViewHolder>, ENTITY> :
    CoroutineBaseRefreshFragment<List<ENTITY>>(),
    IRefreshMoreView<AD, ENTITY> {

    lateinit var listAdapter: AD

    var pageNumber = 1

    /**
     * Last result of the await block, written by doBusiness just before businessComplete reads it.
     */
    private var _list: List<ENTITY> = emptyList()

    /**
     * True when the last request returned no items; passed to defaultHandleRefresh as the
     * no-more-data flag.
     */
    private var noMoreData = false

    /**
     * 主体部分的布局
     */
    override fun bindLayout(): Int = R.layout.common_refresh_list

    lateinit var mRvRefreshList: RecyclerView

    override fun setRootLayout(layoutId: Int) {
        super.setRootLayout(layoutId)
        mRvRefreshList = findViewById(R.id.mRvRefreshList)
        mRvRefreshList.layoutManager = getLayoutManager()
        listAdapter = getAdapter()
        mRvRefreshList.adapter = listAdapter
        // Removing before adding keeps a decoration instance that is already on the list from
        // being attached twice.
        getItemDecoration()?.let {
            mRvRefreshList.removeItemDecoration(it)
            mRvRefreshList.addItemDecoration(it)
        }
    }

    /**
     * 真正开始调用业务
     */
    override fun doBusiness(loadingMethod: LoadingMethod) {
        // Cancels any request still running, so only the newest result reaches businessComplete.
        businessJob?.cancel()
        businessJob = rxLifeScope.launch({
            _list = getAwaitBlock().invoke(this)
            noMoreData = _list.isEmpty()
            businessComplete()
        }, {
            businessError(ErrorInfo(it))
        }, {
            businessStart()
        }, {
            businessFinally()
        })
    }

    override fun againDoBusiness() {
        pageNumber = 1
        super.againDoBusiness()
    }

    /**
     * 业务处理出错
     */
    override fun businessError(errorInfo: ErrorInfo) {
        // Undoes the increment from onLoadMore; the pageNumber > 1 check keeps it from going below
        // 1.
        if (loadingMethod == LoadingMethod.PULL_UP && pageNumber > 1) pageNumber--
        Timber.e(errorInfo.throwable)
        mSrRefresh.defaultHandleRefresh(false, noMoreData)
        //加载失败占位图处理
        if (loadingMethod == LoadingMethod.STATUS_VIEW) {
            showLoadFailed(errorInfo)
        } else {
            showLoadSuccess()
        }
    }

    /**
     * 业务处理结束
     */
    override fun businessComplete() {
        // Loading is the layout's load-more state, so a pull-up result is appended, while any
        // other state replaces the whole list.
        if (mSrRefresh.state == RefreshState.Loading) {
            listAdapter.addData(_list)
        } else {
            listAdapter.setList(_list)
        }
        mSrRefresh.defaultHandleRefresh(true, noMoreData)
        // Counts all rows in the adapter, not just this batch, so an empty extra page after
        // earlier pages still shows content.
        if (listAdapter.data.size == 0) {
            showEmpty()
        } else {
            showLoadSuccess()
        }
        if (loadingMethod == LoadingMethod.DIALOG) hideDialogLoading()
        // After SILENCE, later requests show no loader until a caller sets another method.
        loadingMethod = LoadingMethod.SILENCE
    }

    /**
     * 是否需要分页
     */
    override fun isEnableLoadMore(): Boolean = false

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        Timber.e("onLoadMore")
        loadingMethod = LoadingMethod.PULL_UP
        pageNumber++
        doBusiness(loadingMethod)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        Timber.e("onRefresh")
        loadingMethod = LoadingMethod.PULL_DOWN
        pageNumber = 1
        // Because isEnableLoadMore returns false here, a refresh turns load-more off unless a
        // subclass overrides it.
        refreshLayout.setEnableLoadMore(isEnableLoadMore())
        doBusiness(loadingMethod)
    }

    /**
     * 删除或移除数据
     */
    override fun removeData(data: ENTITY) {
        listAdapter.remove(data)
    }
}
