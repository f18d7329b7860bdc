/*
 * Shows a titled screen holding one category fragment, built by
 * chineseMedicineMallQuickNewInstance and placed in its own layout container. It has no data
 * loading, click handling or awaited work, and its companion start method opens it with no extras.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity

import kotlinx.coroutines.CoroutineScope

class ChineseMedicineMallQuickCategoryActivity : CoroutineBaseTitleActivity<Unit>() {

    override fun bindTitle(): CharSequence {
        return "药膳房分类"
    }

    override fun bindLayout(): Int {
        return R.layout.activity_chinese_medicine_mall_quick_category
    }

    override fun initView(savedInstanceState: Bundle?) {
        // replace swaps out any fragment already in the container, so the screen never stacks two
        // category fragments.
        FragmentUtils.replace(
            supportFragmentManager,
            CategoryFragment.chineseMedicineMallQuickNewInstance(),
            R.id.mFlChineseMedicineMallQuickCategoryContainer
        )
    }

    /**
     * An empty suspend block gives the base class no work to wait for.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

    override fun initData(extras: Bundle?) {
    }

    override fun onDebouchingClick(view: View) {
    }

    companion object {

        /**
         * Launches without extras, which is why initData stays empty.
         */
        fun start() {
            ActivityUtils.startActivity(ChineseMedicineMallQuickCategoryActivity::class.java)
        }
    }
}
