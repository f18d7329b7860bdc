package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible

import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.ClinicsFragment
import com.melbelia.inquiry.doctor.util.ViewFactoryHelper
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity

import kotlinx.android.synthetic.main.activity_my_clinic.*
import kotlinx.coroutines.CoroutineScope

/**
 * Shows two clinic lists in swipeable tabs and adds a title-bar action that opens the clinic
 * binding screen.
 */
class MyClinicActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        fun start() {
            ActivityUtils.startActivity(MyClinicActivity::class.java)
        }
    }

    /**
     * Created in initView, so it must not be read before initView runs.
     */
    private lateinit var mTvBind: TextView

    override fun initView(savedInstanceState: Bundle?) {
        mTvBind = ViewFactoryHelper.generateBindTextView(this)
        // Starts hidden; only the tab selection listener below makes it visible.
        mTvBind.visibility = View.GONE
        mLlTitleRight.addView(mTvBind)
        val mFragmentList = listOf(
            ClinicsFragment.myClinicNewInstance(),
            ClinicsFragment.boundClinicNewInstance()
        )
        mDtlMyClinic.configTabLayoutConfig {
            // The bind button is only shown on the second tab
            setOnSelectViewChange { _, _, _, _ ->
                mTvBind.isVisible = mDtlMyClinic.currentItemIndex == 1
            }
        }
        mVpMyClinicContainer.apply {
            // With two fragments lastIndex is 1, so the page beside the current one stays alive
            // when switching tabs.
            offscreenPageLimit = mFragmentList.lastIndex
            adapter = FragmentLazyPagerAdapter(supportFragmentManager, mFragmentList)
        }
        // Links the pager and the tab layout so swiping and tapping tabs stay in step.
        ViewPager1Delegate.install(mVpMyClinicContainer, mDtlMyClinic)

        // Clicks on the bind button are routed to onDebouchingClick.
        applyDebouchingClickListener(debouchingClick, mTvBind)
    }

    override fun onDebouchingClick(view: View) {
        // The bind button is the only view given this listener here.
        if (view == mTvBind) {
            BindingClinicActivity.start()
        }
    }

    override fun bindLayout(): Int = R.layout.activity_my_clinic

    override fun bindTitle(): CharSequence = "我的入驻机构"

    /**
     * There is nothing to await, so the block is empty.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

    override fun initData(extras: Bundle?) {}
}
