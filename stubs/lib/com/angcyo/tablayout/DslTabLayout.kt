// Stand-in for DslTabLayout (com.angcyo.tablayout): a horizontal strip whose XML children are the
// tabs. Children without a width or weight share the width equally; the selected child gets
// isSelected = true (so selectors colour it) and, if it is a TextView, a short underline in its
// text colour. Tapping a child selects it (fromUser = true). Tab 0 starts selected without a
// callback; setCurrentItem on the selected tab calls back with reselect = true. Badges: a red dot
// ("" text) or pill with text at a tab's top right, null removes it.
package com.angcyo.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

open class DslTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tabConfig = DslTabLayoutConfig()
    private var selectedIndex = -1
    private val badges = SparseArray<String>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    /** Told of every selection (index, fromUser); used by ViewPager1Delegate. */
    internal val selectionObservers = mutableListOf<(Int, Boolean) -> Unit>()

    val currentItemIndex: Int get() = selectedIndex

    init {
        orientation = HORIZONTAL
        setWillNotDraw(false)
    }

    fun configTabLayoutConfig(config: DslTabLayoutConfig.() -> Unit) {
        tabConfig.config()
    }

    fun setCurrentItem(index: Int, notify: Boolean = true, fromUser: Boolean = false) {
        select(index, notify, fromUser)
    }

    fun updateTabBadge(index: Int, badgeText: String?) {
        if (badgeText == null) badges.remove(index) else badges.put(index, badgeText)
        invalidate()
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child.layoutParams as? LayoutParams)?.let {
            if (it.weight == 0f && it.width == LayoutParams.WRAP_CONTENT) {
                it.width = 0
                it.weight = 1f
            }
        }
        child.setOnClickListener { select(indexOfChild(it), notify = true, fromUser = true) }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (selectedIndex < 0 && childCount > 0) select(0, notify = false, fromUser = false)
    }

    private fun select(index: Int, notify: Boolean, fromUser: Boolean) {
        if (index < 0 || index >= childCount) return
        val itemView = getChildAt(index)
        val reselect = index == selectedIndex
        if (notify && !reselect && tabConfig.onSelectItemView.invoke(itemView, index, true, fromUser)) return
        val fromView = if (selectedIndex in 0 until childCount) getChildAt(selectedIndex) else null
        selectedIndex = index
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
        invalidate()
        if (notify) tabConfig.onSelectViewChange.invoke(fromView, listOf(itemView), reselect, fromUser)
        selectionObservers.toList().forEach { it(index, fromUser) }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        (getChildAt(selectedIndex) as? TextView)?.let { tab ->
            paint.color = tab.currentTextColor
            val w = tab.width * 0.3f
            val cx = tab.left + tab.width / 2f
            canvas.drawRect(cx - w / 2, height - 2 * density, cx + w / 2, height.toFloat(), paint)
        }
        for (i in 0 until badges.size()) {
            val tab = getChildAt(badges.keyAt(i)) ?: continue
            drawBadge(canvas, tab, badges.valueAt(i))
        }
    }

    private fun drawBadge(canvas: Canvas, tab: View, text: String) {
        paint.color = 0xFFFF3B30.toInt()
        paint.textSize = 10 * density
        val cx = tab.left + tab.width * 0.68f
        if (text.isEmpty()) {
            canvas.drawCircle(cx, tab.top + 8 * density, 4 * density, paint)
            return
        }
        val r = 8 * density
        val half = maxOf(r, paint.measureText(text) / 2 + 4 * density)
        val cy = tab.top + r + 2 * density
        canvas.drawRoundRect(RectF(cx - half, cy - r, cx + half, cy + r), r, r, paint)
        paint.color = 0xFFFFFFFF.toInt()
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint)
    }
}
