/*
 * Shows a titled screen holding one category fragment, built by
 * chineseMedicineMallQuickSearchNewInstance and placed in its layout container. The quick-search
 * screen opens it from its classification view. It loads no data and handles no clicks itself.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity

import kotlinx.coroutines.CoroutineScope

class ChineseMedicineMallQuickSearchCategoryActivity : CoroutineBaseTitleActivity<Unit>() {

    override fun bindTitle(): CharSequence {
        return "药膳房分类"
    }

    override fun bindLayout(): Int {
        return R.layout.activity_chinese_medicine_mall_quick_search_category
    }

    override fun initView(savedInstanceState: Bundle?) {
        // replace swaps out any fragment the container already holds, leaving a single category
        // fragment.
        FragmentUtils.replace(
            supportFragmentManager,
            CategoryFragment.chineseMedicineMallQuickSearchNewInstance(),
            R.id.mFlChineseMedicineMallQuickSearchCategoryContainer
        )
    }

    /**
     * Returns an empty suspend block, so there is nothing to await before the screen is ready.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

    override fun initData(extras: Bundle?) {
    }

    override fun onDebouchingClick(view: View) {
    }

    companion object {

        /**
         * Opens the screen with no extras. That is why initData is empty.
         */
        fun start() {
            ActivityUtils.startActivity(ChineseMedicineMallQuickSearchCategoryActivity::class.java)
        }
    }
}
