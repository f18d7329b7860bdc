/*
 * Result page that reads a name query from its launch Bundle and shows matching students and fans
 * in two lazily loaded fragment pages under a tab layout. The await block fetches page 1 of each
 * list for that name and writes the sizes into the two tab labels. Searching again from here
 * starts a new instance with the new query and closes this one.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.AppUserApi
import com.melbelia.inquiry.doctor.business.UsersFragment
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.android.synthetic.main.activity_search_result.*
import kotlinx.coroutines.CoroutineScope

class SearchResultActivity : CoroutineBaseTitleActivity<Unit>() {
    override fun bindTitle(): CharSequence = "搜索结果页"
    companion object {
        private const val NAME = "name"

        /**
         * The query travels under NAME, and initData reads it back into name, defaulting to ""
         * when it is absent.
         */
        fun start(name: String) {
            val bundle = Bundle().apply { putString(NAME, name) }
            ActivityUtils.startActivity(bundle, SearchResultActivity::class.java)
        }
    }

    private var name = ""


    override fun initData(extras: Bundle?) {
        extras?.run {
            name = getString(NAME, "")
        }
    }

    /**
     * The two requests run one after the other. Each count is the size of the first page returned.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val myStudentSize = AppUserApi.getStudentList(page = 1, name = name).await().size
        val myFansSize = AppUserApi.getFansList(page = 1, name = name).await().size
        mTvMyStudent.text = "我的学生（$myStudentSize）"
        mTvMyFans.text = "我的粉丝（$myFansSize）"
    }

    override fun initView(savedInstanceState: Bundle?) {
        mEtMyStudentOrFansSearchResult.setText(name)
        mDtlMyStudentsOrFans.configTabLayoutConfig {
        }

        ViewPager1Delegate.install(mVpMyStudentsOrFansContainer, mDtlMyStudentsOrFans)

        val fragments =
            listOf(UsersFragment.myStudentsNesInstance(name), UsersFragment.myFansNesInstance(name))


        mVpMyStudentsOrFansContainer.run {
            // With two fragments lastIndex is 1, so the neighbouring page stays alive and neither
            // page is rebuilt on a swipe.
            offscreenPageLimit = fragments.lastIndex
            adapter =
                FragmentLazyPagerAdapter(supportFragmentManager, fragments)

        }

        applyDebouchingClickListener(debouchingClick, mTvMyStudentOrFansSearchResult)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvMyStudentOrFansSearchResult -> {
                val nm = mEtMyStudentOrFansSearchResult.text.toString().trim()
                // An empty query is not searched, as on the search page.
                if (nm.isEmpty()) return
                start(nm)
                // Finishing here makes a repeated search replace this page rather than stack
                // result pages.
                finish()
            }
        }

    }

    override fun bindLayout(): Int = R.layout.activity_search_result


}
