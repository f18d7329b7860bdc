/*
 * Shows three quick-reply tabs in a ViewPager tied to a tab layout: common reply, diagnosis
 * problems and conditioning advice. start stores the choose-reply flag in the companion and then
 * launches the activity. The title and the common-reply tab both read that flag, and only that
 * tab's fragment receives it.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.android.synthetic.main.activity_quick_reply_settings.*
import kotlinx.coroutines.CoroutineScope

class QuickReplySettingsActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {
        /**
         * Lives in the companion rather than in the launch extras, so it keeps the last value
         * passed to start until start runs again.
         */
        private var isChooseReply = false

        fun start(isChooseReply: Boolean) {
            this.isChooseReply = isChooseReply
            ActivityUtils.startActivity(QuickReplySettingsActivity::class.java)
        }
    }

    override fun bindLayout() = R.layout.activity_quick_reply_settings

    /**
     * Uses the shorter quick-reply title when choosing a reply, and the settings title otherwise.
     */
    override fun bindTitle(): CharSequence = if (isChooseReply) "快捷回复" else "快捷回复设置"

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

    override fun initView(savedInstanceState: Bundle?) {
        val mFragments = listOf<Fragment>(
            com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsFragment.commonReplyNewInstance(isChooseReply),
            com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsFragment.diagnosisProblemsNewInstance(),
            com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsFragment.conditioningAdviceNewInstance()
        )
        // lastIndex is 2 for three pages, so from any tab the other two stay loaded instead of
        // being rebuilt on swipe.
        mVpQuickReplySettingsContainer.offscreenPageLimit = mFragments.lastIndex
        mVpQuickReplySettingsContainer.adapter = FragmentLazyPagerAdapter(supportFragmentManager, mFragments)

        ViewPager1Delegate.install(mVpQuickReplySettingsContainer, mDtlQuickReplySettings)
    }

    override fun initData(extras: Bundle?) {

    }

    override fun onDebouchingClick(view: View) {

    }

}
