/*
 * Loads a paged list into a RecyclerView that sits inside the refresh layout set up by the parent
 * class. doBusiness runs the subclass's await block in a lifecycle-bound coroutine and stores the
 * returned page in pageList. It also works out whether more rows remain. businessComplete then
 * either appends the page to the adapter or replaces the adapter's data, depending on the refresh
 * layout's state. onRefresh resets pageNumber to 1, and onLoadMore increments it before each
 * request. businessError rolls that increment back when a pull-up load fails.
 */
package com.pelvatro.base.coroutine

import androidx.lifecycle.rxLifeScope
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
import timber.log.Timber

/**
 * 默认刷新列表基类
 */
abstract class CoroutineBasePageListFragment<AD : BaseQuickAdapter<ENTITY, BaseViewHolder>, ENTITY : Any?> :
    CoroutineBaseRefreshFragment<PageList<ENTITY>>(), IRefreshMoreView<AD, ENTITY> {

    lateinit var listAdapter: AD
    /**
     * Recomputed only after a successful fetch but passed to defaultHandleRefresh on failures too,
     * so a failed load reuses the last known value.
     */
    private var noMoreData = false

    //recyclerView
    lateinit var recyclerView: RecyclerView

    //页码
    var pageNumber = 1
    /**
     * Used here only in the noMoreData calculation; againDoBusiness resets it to 10.
     */
    var pageSize = 10
    //数据列表
    var pageList: PageList<ENTITY> = PageList()

    override fun bindLayout(): Int = R.layout.common_refresh_list

    /**
     * Runs after the parent has inflated the refresh frame, so mRvRefreshList can be found; the
     * adapter, layout manager and optional decoration come from subclass hooks.
     */
    override fun setRootLayout(layoutId: Int) {
        super.setRootLayout(layoutId)
        listAdapter = getAdapter()
        recyclerView = findViewById(R.id.mRvRefreshList)
        recyclerView.layoutManager = getLayoutManager()
        recyclerView.adapter = listAdapter
        getItemDecoration()?.let {
            recyclerView.addItemDecoration(it)
        }
    }

    override fun isEnableLoadMore(): Boolean = true

    override fun doBusiness(loadingMethod: LoadingMethod) {
        rxLifeScope.launch({
            // The result replaces pageList whole, so pageList holds only the latest page, not
            // every row shown so far.
            pageList = getAwaitBlock().invoke(this)
            // Rows on earlier pages plus this page: e.g. pageSize 10, pageNumber 2, 10 received and
            // total 25 gives 10 + 10 = 20 < 25, so more data remains.
            noMoreData =
                pageSize * (pageNumber - 1) + pageList.list.size >= pageList.total
            businessComplete()
        }, {
            // Failures are logged and wrapped in ErrorInfo before the error branch runs; the last
            // two lambdas run at start and in every outcome.
            Timber.e(it)
            businessError(ErrorInfo(it))
        }, {
            businessStart()
        }, {
            businessFinally()
        })
    }

    /**
     * Paging returns to page 1 with the default size before the parent decides how to reload.
     */
    override fun againDoBusiness() {
        pageNumber = 1
        pageSize = 10
        super.againDoBusiness()
    }

    override fun businessError(errorInfo: ErrorInfo) {
        // onLoadMore already incremented pageNumber, so a failed page 3 steps back to 2 and the
        // next load-more asks for 3 again.
        if (loadingMethod == LoadingMethod.PULL_UP && pageNumber > 1) pageNumber--
        mSrRefresh.defaultHandleRefresh(false, noMoreData)
        if (loadingMethod == LoadingMethod.STATUS_VIEW) {
            showLoadFailed(errorInfo)
        } else {
            showLoadSuccess()
        }
    }

    override fun businessComplete() {
        // During a load-more the layout is in the Loading state, so the page is appended;
        // pull-down and first loads replace the list instead.
        if (mSrRefresh.state == RefreshState.Loading) {
            listAdapter.addData(pageList.list)
        } else {
            listAdapter.setList(pageList.list)
        }
        mSrRefresh.defaultHandleRefresh(true, noMoreData)
        // The empty view depends on the adapter's total rows, not this page, so an empty later
        // page keeps earlier rows visible.
        if (listAdapter.data.size == 0) {
            showEmpty()
        } else {
            showLoadSuccess()
        }
        if (loadingMethod == LoadingMethod.DIALOG) hideDialogLoading()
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
        // Load-more is switched off before the request, so it cannot start while page 1 is being
        // fetched.
        refreshLayout.setEnableLoadMore(false)
        doBusiness(loadingMethod)
    }

    /**
     * total is decremented along with both lists, so it stays in step with the rows actually held.
     */
    override fun removeData(data: ENTITY) {
        listAdapter.remove(data)
        pageList.list.remove(data)
        pageList.total = pageList.total - 1
    }


}
