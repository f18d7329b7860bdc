/*
 * Hosts the online shopping mall category fragment under a fixed title. The screen reads no
 * extras, handles no clicks and runs an empty await block. All of its content comes from the
 * fragment that initView places into the container view of its layout.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.coroutines.CoroutineScope

class OnlineShoppingMallCategoryActivity : CoroutineBaseTitleActivity<Unit>() {
  companion object {
    fun start() {
      ActivityUtils.startActivity(OnlineShoppingMallCategoryActivity::class.java)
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
    // replace swaps out any fragment already in the container, so the container holds only this
    // category fragment.
    FragmentUtils.replace(
      supportFragmentManager,
      CategoryFragment.onlineShoppingMallNewInstance(),
      R.id.mFlOnlineShoppingMallCategoryContainer
    )
  }

  override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = { }

  override fun bindLayout(): Int {
    return R.layout.activity_online_shopping_mall_category
  }
}
