/*
 * Reserves a bottom gap of space pixels under every item and, in onDraw, paints that same band
 * between the parent's horizontal padding. Until setParam runs, space is 0 and no gap is reserved
 * or drawn.
 */
package com.pelvatro.base.view.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/** A gap of [setParam]'s height (px) below each row of a vertical list, painted in its colour. */
class SpacesItemDecoration(private val context: Context?) : RecyclerView.ItemDecoration() {

    private var space = 0
    private val paint = Paint()

    fun setParam(colorRes: Int, space: Int) = apply {
        this.space = space
        // With a null context the paint keeps its default colour.
        context?.let { paint.color = ContextCompat.getColor(it, colorRes) }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The band starts at the child's bottom, inside the offset that getItemOffsets
            // reserved.
            val top = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + space, paint)
        }
    }
}
