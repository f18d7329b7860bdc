/*
 * Base activity that loads paged data into a RecyclerView inside a pull-to-refresh layout.
 * doBusiness runs the getAwaitBlock request on the lifecycle scope and stores the returned
 * PageList. It works out noMoreData from pageSize, pageNumber and the total the server reports.
 * businessComplete appends the page on load-more or replaces the list otherwise, and businessError
 * steps pageNumber back after a failed pull-up. onLoadMore and onRefresh set loadingMethod and
 * pageNumber before each request, and removeData keeps pageList matched to the adapter.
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
import com.pelvatro.base.network.rxhttp.parser.PageList
import com.pelvatro.network.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

import timber.log.Timber

/**
 * @description  分页请求结合页基类
 */
abstract class CoroutineBasePageListActivity<AD : BaseQuickAdapter<ENTITY, BaseViewHolder>, ENTITY> :
    CoroutineBaseRefreshActivity<PageList<ENTITY>>(),
    IRefreshMoreView<AD, ENTITY> {

    lateinit var listAdapter: AD

    lateinit var recyclerView: RecyclerView

    /**
     * 1-based page index; the noMoreData formula assumes pageSize * (pageNumber - 1) items sit on
     * earlier pages.
     */
    var pageNumber = 1
    var pageSize = 10

    private var noMoreData = false

    /**
     * 当前集合数据
     */
    var pageList: PageList<ENTITY> = PageList()

    /**
     * 主体部分的布局
     */
    override fun bindLayout(): Int = R.layout.common_refresh_list

    override fun setRootLayout(layoutId: Int) {
        super.setRootLayout(layoutId)
        listAdapter = getAdapter()
        recyclerView = findViewById(R.id.mRvRefreshList)
        recyclerView.layoutManager = getLayoutManager()
        recyclerView.adapter = listAdapter
        getItemDecoration()?.let { recyclerView.addItemDecoration(it) }
    }

    /**
     * 真正开始调用业务
     */
    override fun doBusiness(loadingMethod: LoadingMethod) {
        rxLifeScope.launch({

            // Example: pageSize 10, pageNumber 3, a page of 4 items and a total of 24 give 20 + 4
            // >= 24, so noMoreData becomes true.
            pageList = getAwaitBlock().invoke(this)
            // 之前页的条数加上本页条数达到总数即没有更多数据
            noMoreData = (pageSize * (pageNumber - 1) + pageList.list.size >= pageList.total)

            businessComplete()

        }, {
            Timber.e(it)
            businessError(ErrorInfo(it))
        }, {
            businessStart()
        }, {
            businessFinally()
        })
    }

    /**
     * Goes back to the first page of 10 before the base class's againDoBusiness runs.
     */
    override fun againDoBusiness() {
        pageNumber = 1
        pageSize = 10
        super.againDoBusiness()
    }

    /**
     * 业务处理出错
     */
    override fun businessError(errorInfo: ErrorInfo) {
        // A failed pull-up keeps the page number on the last page that loaded.
        if (loadingMethod == LoadingMethod.PULL_UP) {
            pageNumber--
        }
        // On failure noMoreData keeps its value from the last page that loaded.
        refreshLayout.defaultHandleRefresh(false, noMoreData)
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
        // A Loading state means the footer load-more is running, so the page is appended; a
        // refresh or first load replaces the list instead.
        if (refreshLayout.state == RefreshState.Loading) {
            listAdapter.addData(pageList.list)
        } else {
            listAdapter.setList(pageList.list)
        }
        refreshLayout.defaultHandleRefresh(true, noMoreData)
        // Checks all rows in the adapter, so an empty later page does not show the empty view
        // while earlier rows remain.
        if (listAdapter.data.size == 0) {
            showEmpty()
        } else {
            showLoadSuccess()
        }
        if (loadingMethod == LoadingMethod.DIALOG) hideDialogLoading()
        // Resets to SILENCE, so the next request shows no loader unless a caller sets another
        // method.
        loadingMethod = LoadingMethod.SILENCE
    }


    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadingMethod = LoadingMethod.PULL_UP
        pageNumber++
        doBusiness(loadingMethod)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadingMethod = LoadingMethod.PULL_DOWN
        pageNumber = 1
        // Load-more is switched off on the layout while page 1 is fetched again.
        refreshLayout.setEnableLoadMore(false)
        doBusiness(loadingMethod)
    }

    /**
     * 删除或移除数据
     */
    override fun removeData(data: ENTITY) {
        listAdapter.remove(data)
        // Removes the item from pageList as well and lowers total by one, so pageList matches what
        // the adapter shows.
        pageList.list.remove(data)
        pageList.total = pageList.total.minus(1)
    }

    /**
     * 是否需要分页
     */
    override fun isEnableLoadMore(): Boolean = true
}
