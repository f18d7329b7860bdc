/*
 * Shows three order lists (image-text, voice and video) as pages of a ViewPager with a tab layout
 * above them, all built in initView. The list order of the SelectOrderFragment factories sets both
 * the page order and the tab order. The screen finishes when any String is posted on the "9370"
 * LiveEventBus key.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.SelectOrderFragment
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.android.synthetic.main.activity_select_order.*

import kotlin.Unit

import kotlinx.coroutines.CoroutineScope

class SelectOrderActivity : CoroutineBaseTitleActivity<Unit>() {

    override fun bindTitle(): CharSequence = "选择订单"

    override fun bindLayout(): Int = R.layout.activity_select_order

    override fun initView(savedInstanceState: Bundle?) {
        val fragmentList = listOf<Fragment>(
            SelectOrderFragment.imageTextNewInstance(),
            SelectOrderFragment.voiceNewInstance(),
            SelectOrderFragment.videoNewInstance()
        )

        // With three pages, lastIndex is 2, so the pager keeps up to two pages on each side of the
        // current one. As a result, none of the three pages is torn down while swiping.
        mVpSelectOrderContainer.offscreenPageLimit = fragmentList.lastIndex
        mVpSelectOrderContainer.adapter = FragmentLazyPagerAdapter(supportFragmentManager, fragmentList)

        // Links the tabs and the pager so that tapping a tab and swiping stay in step.
        ViewPager1Delegate.install(mVpSelectOrderContainer, mDtlSelectOrder)
    }

    override fun initEventBus() {
        LiveEventBus.get("9370", String::class.java).observe(this, Observer {
            finish()
        })
    }

    override fun initData(extras: Bundle?) {

    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {

    }

    override fun onDebouchingClick(view: View) {

    }

    companion object {

        fun start() {
            ActivityUtils.startActivity(SelectOrderActivity::class.java)
        }
    }
}
