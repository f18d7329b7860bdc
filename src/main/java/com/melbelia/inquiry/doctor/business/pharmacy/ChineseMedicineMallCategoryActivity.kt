/*
 * Shows a titled screen whose only content is a category fragment, built by
 * chineseMedicineMallNewInstance and placed in the layout's container when the view is set up. It
 * loads no data, handles no clicks, and its await block does nothing.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity

import kotlinx.coroutines.CoroutineScope

class ChineseMedicineMallCategoryActivity : CoroutineBaseTitleActivity<Unit>() {

    override fun bindTitle(): CharSequence {
        return "药膳房分类"
    }

    override fun bindLayout(): Int {
        return R.layout.activity_chinese_medicine_mall_category
    }

    override fun initView(savedInstanceState: Bundle?) {
        // replace swaps out any fragment the container already holds, so only one category
        // fragment shows there.
        FragmentUtils.replace(
            supportFragmentManager,
            CategoryFragment.chineseMedicineMallNewInstance(),
            R.id.mFlChineseMedicineMallCategoryContainer
        )
    }

    /**
     * Returns an empty suspend block, so this screen gives the base class no work to wait for.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

    override fun initData(extras: Bundle?) {
    }

    override fun onDebouchingClick(view: View) {
    }

    companion object {

        /**
         * Starts the screen with no extras, so initData has nothing to read.
         */
        fun start() {
            ActivityUtils.startActivity(ChineseMedicineMallCategoryActivity::class.java)
        }
    }
}
