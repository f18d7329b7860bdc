// Stand-in for DslTabLayout's ViewPager1Delegate: keeps a DslTabLayout and an androidx ViewPager
// on the same index both ways (tab tap -> page, page swipe -> tab, a swipe counting as fromUser).
package com.angcyo.tablayout.delegate

import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout

class ViewPager1Delegate private constructor(
    private val viewPager: ViewPager,
    private val dslTabLayout: DslTabLayout?
) : ViewPager.SimpleOnPageChangeListener() {
    private var dragging = false

    init {
        viewPager.addOnPageChangeListener(this)
        dslTabLayout?.selectionObservers?.add { index, _ ->
            if (viewPager.currentItem != index) viewPager.currentItem = index
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) dragging = true
        else if (state == ViewPager.SCROLL_STATE_IDLE) dragging = false
    }

    override fun onPageSelected(position: Int) {
        val tab = dslTabLayout ?: return
        if (tab.currentItemIndex != position) tab.setCurrentItem(position, true, dragging)
    }

    companion object {
        @JvmStatic
        fun install(viewPager: ViewPager, dslTabLayout: DslTabLayout?): ViewPager1Delegate =
            ViewPager1Delegate(viewPager, dslTabLayout)
    }
}
