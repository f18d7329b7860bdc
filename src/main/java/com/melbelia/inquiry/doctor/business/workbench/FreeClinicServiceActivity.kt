/*
 * Shows a titled screen whose pager holds three pages from FreeClinicsFragment factories, linked
 * to a tab layout. The await block, initData and click handler are all empty, so initView does all
 * the work.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View

import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.FreeClinicsFragment
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity

import kotlinx.android.synthetic.main.activity_free_clinic_service.*
import kotlinx.coroutines.CoroutineScope

class FreeClinicServiceActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        /**
         * Starts this screen through ActivityUtils with no extras.
         */
        fun start() {
            ActivityUtils.startActivity(FreeClinicServiceActivity::class.java)
        }
    }

    override fun bindLayout(): Int = R.layout.activity_free_clinic_service
    override fun bindTitle(): CharSequence = "公益行服务"
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // List order is page order, so index 0 is the first page shown.
        val fragments = listOf(
            FreeClinicsFragment.freeClinicServiceAllNewInstance(),
            FreeClinicsFragment.freeClinicServicePendingReplyNewInstance(),
            FreeClinicsFragment.freeClinicServiceRepliedNewInstance()
        )
        mVpFreeClinicServiceContainer.apply {
            // With three pages lastIndex is 2, so every page keeps both others alive once created.
            offscreenPageLimit = fragments.lastIndex
            adapter =
                FragmentLazyPagerAdapter(supportFragmentManager, fragments)
        }.let {
            // apply returns the configured pager, and let passes it on to be linked with
            // mDtlFreeClinicService.
            ViewPager1Delegate.install(it, mDtlFreeClinicService)
        }
    }

    override fun onDebouchingClick(view: View) {
    }
}
