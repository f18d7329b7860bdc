/*
 * Pages through a fixed fragment list like the non-state adapter, but on
 * FragmentStatePagerAdapter, which removes pages that leave the kept range and restores their
 * saved state when they return.
 */
package com.pelvatro.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class FragmentLazyStatePageAdapter(
    fragmentManager: FragmentManager,
    private val fragmentList: List<Fragment>,
    private val titleList: List<String>? = null
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Each call returns the same list instance, so a page that is created again reuses that
     * fragment object.
     */
    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount() = fragmentList.size

    override fun getPageTitle(position: Int): String? = titleList?.get(position)

}
