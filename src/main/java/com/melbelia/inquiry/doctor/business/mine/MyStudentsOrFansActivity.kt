/*
 * Shows two tabbed pages, one for the doctor's students and one for their fans, each a
 * UsersFragment in a ViewPager tied to a DslTabLayout. A search icon is added to the title bar,
 * and tapping it opens MyStudentsOrFansSearchActivity. The await block fetches both totals and
 * writes them into the two tab labels. No launch extras are needed, so initData is left empty.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.business.UsersFragment
import com.melbelia.inquiry.doctor.util.searchImageView
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.coroutines.CoroutineScope

class MyStudentsOrFansActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * Kept in a field so the click handler compares the clicked view against the same instance
     * that was added to the title bar.
     */
    private lateinit var mIvSearch: ImageView

    override fun bindTitle(): CharSequence = "我的学生/粉丝"

    override fun bindLayout(): Int = R.layout.activity_my_students_or_fans

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        mIvSearch = searchImageView
        mLlTitleRight.addView(mIvSearch)
        findViewById<DslTabLayout>(R.id.mDtlMyStudentsOrFans).configTabLayoutConfig {
        }
        // Links the pager and the tab layout so that tab selection and page swipes follow each
        // other.
        ViewPager1Delegate.install(findViewById<ViewPager>(R.id.mVpMyStudentsOrFansContainer), findViewById<DslTabLayout>(R.id.mDtlMyStudentsOrFans))
        val fragments = listOf<Fragment>(
                UsersFragment.myStudentsNesInstance(),
                UsersFragment.myFansNesInstance()
        )
        findViewById<ViewPager>(R.id.mVpMyStudentsOrFansContainer).apply {
            // With two fragments, lastIndex is 1. One page is retained on each side of the current
            // one, so both pages stay alive.
            offscreenPageLimit = fragments.lastIndex
            adapter = FragmentLazyPagerAdapter(supportFragmentManager, fragments)
        }
        applyDebouchingClickListener(debouchingClick,
                mIvSearch
        )
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mIvSearch -> {
                MyStudentsOrFansSearchActivity.start()
            }
        }
    }

    /**
     * Each count is placed inside full-width brackets on its tab label; for example, a
     * studentCount of 3 gives "我的学生（3）".
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            val studentAndFansCount = DoctorApi.getMyStudentAndFansCount().await()
            findViewById<TextView>(R.id.mTvMyStudent).text = "我的学生（${studentAndFansCount.studentCount}）"
            findViewById<TextView>(R.id.mTvMyFans).text = "我的粉丝（${studentAndFansCount.fansCount}）"
        }

    companion object {
        fun start() = ActivityUtils.startActivity(MyStudentsOrFansActivity::class.java)
    }
}
