@file:JvmName("DslTabLayoutKt")

package com.pelvatro.base.view.dsltablayout

import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate.ViewPager1Delegate

/** Keeps the tabs and [viewPager]'s pages in step, both ways. */
fun DslTabLayout.setupViewPager(viewPager: ViewPager) {
    ViewPager1Delegate.install(viewPager, this)
}
