@file:JvmName("RefreshKt")

package com.pelvatro.base

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/**
 * Ends a pull-down or pull-up with [success]. [noMoreData] is null for pages that are not lists
 * (only the header/footer is closed); for lists a successful load turns load-more on and marks
 * whether another page exists, a failed one keeps the previous state.
 */
fun RefreshLayout.defaultHandleRefresh(success: Boolean, noMoreData: Boolean? = null) {
    val loading = state == RefreshState.Loading
    if (noMoreData == null || !success) {
        if (loading) finishLoadMore(success) else finishRefresh(success)
        return
    }
    setEnableLoadMore(true)
    if (loading) {
        if (noMoreData) finishLoadMoreWithNoMoreData() else finishLoadMore()
    } else {
        finishRefresh()
        setNoMoreData(noMoreData)
    }
}
