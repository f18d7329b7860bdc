/*
 * Hosts five after-sale order lists in a ViewPager linked to a tab layout, with one
 * AfterSaleOrderFragment per status. initView builds the fragments in a fixed order, gives them to
 * a FragmentLazyPagerAdapter and installs the tab delegate on the pager. The activity loads no
 * data itself, so initData and the await block are left empty.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.AfterSaleOrderFragment
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.android.synthetic.main.activity_after_sale_order.*
import kotlinx.coroutines.CoroutineScope

/**
**功能描述:售后订单
 **/
class AfterSaleOrderActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        fun start() {
            // Passes no extras, because this screen reads none.
            ActivityUtils.startActivity(AfterSaleOrderActivity::class.java)
        }
    }

    override fun bindLayout(): Int = R.layout.activity_after_sale_order

    override fun bindTitle(): CharSequence = "售后订单"

    override fun initData(extras: Bundle?) { }

    override fun initView(savedInstanceState: Bundle?) {
        val asList = listOf<Fragment>(
            AfterSaleOrderFragment.underReviewNewInstance(),
            AfterSaleOrderFragment.passedNewInstance(),
            AfterSaleOrderFragment.rejectedNewInstance(),
            AfterSaleOrderFragment.pendingReturnNewInstance(),
            AfterSaleOrderFragment.pendingReturnRefundNewInstance())
        // lastIndex is 4 for five pages. From any page, every other page is within that limit, so
        // no tab's fragment is destroyed when the user swipes between tabs.
        mVpAfterSaleOrderContainer.offscreenPageLimit = asList.lastIndex
        mVpAfterSaleOrderContainer.adapter = FragmentLazyPagerAdapter(supportFragmentManager, asList)
        ViewPager1Delegate.install(mVpAfterSaleOrderContainer, mDtlAfterSaleOrder)

    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {

        }

    override fun onDebouchingClick(view: View) { }

}
