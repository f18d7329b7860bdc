/*
 * Extends the refresh contract for list screens with an adapter, layout manager, optional
 * decoration (none by default), a load-more switch and item removal.
 */
package com.pelvatro.base.delegate

import androidx.recyclerview.widget.RecyclerView

interface IRefreshMoreView<AD, ENTITY> : IRefreshView {

    fun getAdapter(): AD

    fun getLayoutManager(): RecyclerView.LayoutManager?

    fun getItemDecoration(): RecyclerView.ItemDecoration? = null

    fun isEnableLoadMore(): Boolean

    fun removeData(data: ENTITY)

}
