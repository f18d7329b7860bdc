/*
 * Hosts the category fragment for the Chinese medicine mall search on a titled screen, opened
 * through start() from the search screen's classification button.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.coroutines.CoroutineScope

class ChineseMedicineMallSearchCategoryActivity :
    CoroutineBaseTitleActivity<Unit>() {

    companion object {
        // 启动方法
        fun start() {
            ActivityUtils.startActivity(ChineseMedicineMallSearchCategoryActivity::class.java)
        }
    }

    override fun bindLayout(): Int = R.layout.activity_chinese_medicine_mall_search_category

    override fun bindTitle() = "药膳房分类"

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // CategoryFragment's mall-search instance fills the container and handles all category
        // behaviour.
        FragmentUtils.replace(
            supportFragmentManager,
            CategoryFragment.chineseMedicineMallSearchNewInstance(),
            R.id.mFlChineseMedicineMallSearchCategoryContainer
        )
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

    /**
     * Left empty because this screen registers no views for debounced clicks.
     */
    override fun onDebouchingClick(view: View) {
    }
}
