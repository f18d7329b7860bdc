/*
 * Shows evaluation management as two pages in a pager linked to a tab layout, built in
 * initActivity along with the title bar.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.EvaluationsFragment
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.library.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_evaluation_management.*

/**
 * 评价管理
 */
class EvaluationManagementActivity : BaseActivity() {
	
	override fun initListener() {
	
	}
	
	override fun getLayoutId(): Int =R.layout.activity_evaluation_management

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun initActivity(savedInstanceState: Bundle?) {
		setTitleBar("评价管理")
		val fragments = listOf(EvaluateFragment(),EvaluationsFragment.evaluationManagementNewInstance())
		// With two pages lastIndex is 1, so both pages stay in memory while either one is shown.
		view_pager.offscreenPageLimit = fragments.lastIndex
		view_pager.adapter = FragmentLazyPagerAdapter(supportFragmentManager, fragments)
		ViewPager1Delegate.install(view_pager, tab_layout)
	}
	
	companion object {
		/**
		 * Read once, when the companion object is first initialized, not on each activity launch.
		 */
		var token = MMKVHelper.user.token

		/**
		 * Starts the activity with no extras.
		 */
		fun start() = ActivityUtils.startActivity(EvaluationManagementActivity::class.java)
	}
}
