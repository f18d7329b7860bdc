/*
 * Paged list Fragment on top of the refresh base. Each request fetches page pageNumber,
 * businessNext stores the PageList and works out whether more pages remain, and businessComplete
 * writes the page into the adapter, appending during a load-more and replacing otherwise.
 * onRefresh and onLoadMore set the mode and page before calling doBusiness, and a failed load-more
 * rolls the page back.
 */
package com.pelvatro.base.rxjava

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.defaultHandleRefresh
import com.pelvatro.base.delegate.IRefreshMoreView
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.base.network.rxhttp.parser.PageList
import com.pelvatro.network.R
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/**
 * @desc    RefreshLayout页面（带列表功能的Fragment-基于RxJava实现的业务）
 */
abstract class RxJavaBasePageListFragment<AD : BaseQuickAdapter<ENTITY, BaseViewHolder>, ENTITY :
Any> :
    RxJavaBaseRefreshFragment<PageList<ENTITY>>(), IRefreshMoreView<AD, ENTITY> {

    /*** 适配器 */
    lateinit var listAdapter: AD

    /*** 每页请求的数量 */
    var pageSize = 10

    /*** 当前请求页码 */
    var pageNumber = 1

    /**
     * Set in businessNext and passed to defaultHandleRefresh after both success and failure.
     */
    private var noMoreData = false

    var pageList: PageList<ENTITY> = PageList()

    lateinit var recyclerView: RecyclerView

    override fun bindLayout(): Int {
        return R.layout.common_refresh_list
    }

    override fun setRootLayout(layoutId: Int) {
        super.setRootLayout(layoutId)

        listAdapter = getAdapter()

        recyclerView = (findViewById(R.id.mRvRefreshList) as RecyclerView).apply {
            layoutManager = this@RxJavaBasePageListFragment.getLayoutManager()
            adapter = listAdapter
            getItemDecoration()?.run {
                addItemDecoration(this)
            }
        }

        refreshLayout.apply {
            setEnableRefresh(enableRefresh())
            // Load-more starts off here, and onRefresh turns it off again.
            setEnableLoadMore(false)
            setOnRefreshLoadMoreListener(this@RxJavaBasePageListFragment)
        }
    }

    override fun againDoBusiness() {
        pageSize = 10
        pageNumber = 1
        super.againDoBusiness()
    }

    /**
     * Example: pageSize 10, pageNumber 3, 4 items and total 24 give 20 + 4 = 24, so noMoreData is
     * true; with a total of 25 it would stay false.
     */
    override fun businessNext(data: PageList<ENTITY>) {
        pageList = data
        // 已加载数量（之前各页 + 当前页）达到总数即无更多数据
        noMoreData = pageSize * (pageNumber - 1) + pageList.list.size >= pageList.total
    }

    override fun businessError(errorInfo: ErrorInfo) {

        // 加载更多失败时回退页码，下次上拉重新请求同一页
        if (refreshLayout.state == RefreshState.Loading) {
            pageNumber--
        }

        refreshLayout.defaultHandleRefresh(false, noMoreData)

        // 显示加载失败提示
        if (loadingMethod == LoadingMethod.STATUS_VIEW) {
            showLoadFailed(errorInfo)
        } else {
            showLoadSuccess()
        }

    }

    override fun businessComplete() {

        // The Loading state means a load-more is in flight, so the page is appended; a refresh or
        // first load replaces the list.
        if (refreshLayout.state == RefreshState.Loading) {
            listAdapter.addData(pageList.list)
        } else {
            listAdapter.setList(pageList.list)
        }

        refreshLayout.defaultHandleRefresh(true, noMoreData)

        // 显示内容视图
        showLoadSuccess()

        loadingMethod = LoadingMethod.SILENCE
    }

    /**
     * 刷新监听
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Set before doBusiness so businessError skips the failed view and only finishes the
        // refresh.
        loadingMethod = LoadingMethod.PULL_DOWN
        // 刷新从第1页开始
        pageNumber = 1
        refreshLayout.setEnableLoadMore(false)
        doBusiness(loadingMethod)
    }

    /**
     * 加载监听
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadingMethod = LoadingMethod.PULL_UP
        // Incremented before the request, which is why businessError decrements it when a
        // load-more fails.
        pageNumber++
        doBusiness(loadingMethod)
    }

    /**
     * 移除数据
     */
    override fun removeData(data: ENTITY) {
        listAdapter.remove(data)
        pageList.list.remove(data)
        // Keeps total in step with removals so the noMoreData count still matches the list.
        pageList.total--
    }

    override fun isEnableLoadMore(): Boolean {
        return true
    }

}
