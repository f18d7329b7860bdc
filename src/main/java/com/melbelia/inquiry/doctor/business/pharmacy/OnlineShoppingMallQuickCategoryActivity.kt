/*
 * Hosts the quick variant of the category fragment. The screen uses the same title text as the
 * other category screen but has its own layout and container id. It reads no extras, handles no
 * clicks and awaits nothing, so what it shows comes from the fragment added in initView.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.coroutines.CoroutineScope

class OnlineShoppingMallQuickCategoryActivity : CoroutineBaseTitleActivity<Unit>() {
  companion object {
    fun start() {
      ActivityUtils.startActivity(OnlineShoppingMallQuickCategoryActivity::class.java)
    }
  }

  override fun bindTitle(): CharSequence {
    return "在线商城分类"
  }

  override fun initData(extras: Bundle?) {
  }

  override fun onDebouchingClick(view: View) {
  }

  override fun initView(savedInstanceState: Bundle?) {
    // The container id must exist in the layout returned by bindLayout, or the fragment has
    // nowhere to attach.
    FragmentUtils.replace(
      supportFragmentManager,
      CategoryFragment.onlineShoppingMallQuickNewInstance(),
      R.id.mFlOnlineShoppingMallQuickCategoryContainer
    )
  }

  override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = { }

  override fun bindLayout(): Int {
    return R.layout.activity_online_shopping_mall_quick_category
  }
}
