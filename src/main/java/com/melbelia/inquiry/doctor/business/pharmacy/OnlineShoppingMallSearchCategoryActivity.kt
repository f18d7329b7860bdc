/*
 * Shows the online mall category screen: it gives its base activity a layout and title, then puts
 * a category fragment built for the mall search into the layout's container; data loading, the
 * awaited coroutine block and click handling are left empty.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity

import kotlinx.coroutines.CoroutineScope

/**
 * 在线商城-搜索分类页
 */
class OnlineShoppingMallSearchCategoryActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        /**
         * Opens this screen without passing any extras.
         */
        fun start() {
            ActivityUtils.startActivity(OnlineShoppingMallSearchCategoryActivity::class.java)
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_online_shopping_mall_search_category
    }

    override fun bindTitle(): CharSequence {
        return "在线商城分类"
    }

    override fun initData(extras: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Replacing, rather than adding, swaps out any fragment already in the container instead
        // of stacking another one.
        FragmentUtils.replace(
                supportFragmentManager,
                CategoryFragment.onlineShoppingMallSearchNewInstance(),
                R.id.mFlOnlineShoppingMallSearchCategoryContainer)
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {

    }

    override fun onDebouchingClick(view: View) {

    }
}
