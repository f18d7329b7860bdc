/*
 * Adapts a fixed fragment list to a pager, with a lifecycle behavior the caller chooses,
 * defaulting to resuming only the current page.
 */
package com.pelvatro.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPagerAdapter(
    fm: FragmentManager,
    private val fragmentList: List<Fragment>,
    private val titleList: List<String>? = null,
    behavior: Int = BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) : FragmentPagerAdapter(fm, behavior) {

    /**
     * A title is used only when the list reaches that position. For example, with three titles,
     * position 3 falls through to the superclass default, so a short title list is tolerated.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        titleList?.run {
            if (position < size) return get(position)
        }
        return super.getPageTitle(position)
    }

    override fun getItem(position: Int) = fragmentList[position]

    override fun getCount() = fragmentList.size
}
