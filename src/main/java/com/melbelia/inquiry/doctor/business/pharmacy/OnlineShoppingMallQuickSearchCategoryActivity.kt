/*
 * Category screen reached from the quick-search mall's classification button. It only hosts the
 * quick-search instance of CategoryFragment in its container and adds nothing else. Clicks and the
 * await block are left empty, so any selection made there is handled by the fragment.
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
 *  在线商城搜索-分类
 */
class OnlineShoppingMallQuickSearchCategoryActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {

        fun start(){
            ActivityUtils.startActivity(OnlineShoppingMallQuickSearchCategoryActivity::class.java)
        }
    }


    override fun bindLayout(): Int = R.layout.activity_online_shopping_mall_quick_search_category

    override fun bindTitle(): CharSequence = "在线商城分类"

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Chooses the quick-search instance of the fragment, which pairs this screen with the
        // quick-search mall rather than the regular mall.
        FragmentUtils.replace(
            supportFragmentManager,
            CategoryFragment.onlineShoppingMallQuickSearchNewInstance(),
            R.id.mFlOnlineShoppingMallQuickSearchCategoryContainer
        )
    }


    /**
     * Left empty. This screen registers no clickable views of its own.
     */
    override fun onDebouchingClick(view: View) {
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
        }


}
