/*
 * Gives each grid cell a share of spacing based on its column, so every gap between cells adds up
 * to spacing. includeEdge adds the outer margins and the top row, and setEndFromSize returns the
 * decoration so it can be chained, leaving trailing items without offsets.
 */
package com.pelvatro.base.view.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even [spacing] (px) between the cells of a grid, also around it when [includeEdge]; the last
 * [endFromSize] items (a footer, say) get none.
 */
class GridSpaceItemDecoration(private val spacing: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {

    private var endFromSize = 0

    fun setEndFromSize(size: Int) = apply { endFromSize = size }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // Items with no adapter position, or among the last endFromSize items, get no offsets;
        // with count 10 and endFromSize 1, position 9 is skipped.
        if (position < 0 || position >= count - endFromSize) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        if (includeEdge) {
            // With spacing 30 and three spans, the columns get left/right of 30/10, 20/20 and
            // 10/30, so each inner gap is 10+20=30.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
