/*
 * Supplies a fixed list of fragments to a pager with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so
 * only the visible page reaches RESUMED and its neighbours stop at STARTED.
 */
package com.pelvatro.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentLazyPagerAdapter(
    fragmentManager: FragmentManager,
    private val fragmentList: List<Fragment>,
    private val titleList: List<String>? = null
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount() = fragmentList.size

    /**
     * A null titleList gives null titles. A non-null list must hold an entry for every position,
     * or get throws.
     */
    override fun getPageTitle(position: Int): String? = titleList?.get(position)

}
