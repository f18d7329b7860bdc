/*
 * Drives a RecyclerView page list from PageList results. setRootLayout wires the adapter, layout
 * manager and optional decoration into the common refresh layout. onRefresh and onLoadMore set
 * pageNumber and the loading method before starting a load. businessNext stores the page and works
 * out whether more rows exist, and businessComplete then appends or replaces the adapter's rows
 * depending on whether the refresh layout is in its Loading (pull-up) state. pageNumber is shared
 * state: a pull-up moves it forward first, and a failed pull-up moves it back.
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
 * A titled, refreshable page list (Activity twin of [RxJavaBasePageListFragment]): the subclass's
 * observable loads page [pageNumber] ([pageSize] rows); pull-up appends the next page, a refresh or
 * reload replaces the list.
 */
abstract class RxJavaBasePageListActivity<AD : BaseQuickAdapter<ENTITY, BaseViewHolder>, ENTITY : Any> :
    RxJavaBaseRefreshActivity<PageList<ENTITY>>(), IRefreshMoreView<AD, ENTITY> {

    lateinit var listAdapter: AD

    lateinit var recyclerView: RecyclerView

    var pageSize = 10

    var pageNumber = 1

    private var noMoreData = false

    var pageList: PageList<ENTITY> = PageList()

    override fun bindLayout(): Int = R.layout.common_refresh_list

    override fun setRootLayout(layoutId: Int) {
        super.setRootLayout(layoutId)
        listAdapter = getAdapter()
        recyclerView = findViewById(R.id.mRvRefreshList)
        recyclerView.layoutManager = getLayoutManager()
        recyclerView.adapter = listAdapter
        getItemDecoration()?.let { recyclerView.addItemDecoration(it) }
    }

    override fun againDoBusiness() {
        pageSize = 10
        pageNumber = 1
        super.againDoBusiness()
    }

    /**
     * Only stores the page and the flag, which businessComplete reads afterwards. Example:
     * pageSize 10, pageNumber 3, 4 rows and total 24 give 20 + 4 = 24 >= 24, so there is no more
     * data.
     */
    override fun businessNext(data: PageList<ENTITY>) {
        pageList = data
        // 已加载数量（之前各页 + 当前页）达到总数即无更多数据
        noMoreData = pageSize * (pageNumber - 1) + pageList.list.size >= pageList.total
    }

    override fun businessError(errorInfo: ErrorInfo) {
        // onLoadMore had already advanced pageNumber, so stepping back makes the next pull-up ask
        // for the same page again. The > 1 guard keeps the number at least 1.
        if (refreshLayout.state == RefreshState.Loading && pageNumber > 1) pageNumber--
        refreshLayout.defaultHandleRefresh(false, noMoreData)
        // Only a load shown through the status views gets the failed view; for the other methods
        // the current rows stay visible.
        if (loadingMethod == LoadingMethod.STATUS_VIEW) showLoadFailed(errorInfo) else showLoadSuccess()
    }

    override fun businessComplete() {
        // The refresh layout's state is what tells a pull-up (append) from a first load, pull-down
        // or reload (replace).
        if (refreshLayout.state == RefreshState.Loading) {
            listAdapter.addData(pageList.list)
        } else {
            listAdapter.setList(pageList.list)
        }
        refreshLayout.defaultHandleRefresh(true, noMoreData)
        if (listAdapter.data.isEmpty()) showEmpty() else showLoadSuccess()
        loadingMethod = LoadingMethod.SILENCE
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadingMethod = LoadingMethod.PULL_DOWN
        pageNumber = 1
        // Load-more stays off while the first page is fetched; defaultHandleRefresh turns it back
        // on after a successful list load.
        refreshLayout.setEnableLoadMore(false)
        doBusiness(loadingMethod)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadingMethod = LoadingMethod.PULL_UP
        pageNumber++
        doBusiness(loadingMethod)
    }

    override fun removeData(data: ENTITY) {
        listAdapter.remove(data)
        // Lowering total keeps the noMoreData arithmetic in step after a row is removed.
        pageList.list.remove(data)
        pageList.total--
    }

    override fun isEnableLoadMore(): Boolean = true
}
