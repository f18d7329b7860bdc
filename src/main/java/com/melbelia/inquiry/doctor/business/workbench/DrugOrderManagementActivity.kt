/*
 * Hosts three drug-order pages in a swipeable pager tied to a tab layout, each page being a
 * container fragment that loads its own child list fragment and broadcasts tab selections. Each
 * concrete container pairs the shared ContainerFragment base with a private interface that
 * supplies its layout, its child fragment and the enum lookup for a selected type index. When the
 * user picks a type tab, the base posts event "9375" with the container's aTag and the enum found
 * for that index. The preparation pharmacy page also has a status tab row that posts "9376".
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.GetListOfClinicsOrderStatus
import com.melbelia.inquiry.doctor.api.request.GetListOfClinicsTypeConsultType
import com.melbelia.inquiry.doctor.api.request.GetListOfPlatformConsultType
import com.melbelia.inquiry.doctor.business.DrugOrderManagementMallFragment
import com.melbelia.inquiry.doctor.business.DrugOrderManagementPreparationPharmacyFragment
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.util.LiveEventBusHelper
import kotlinx.android.synthetic.main.activity_drug_order_management.*
import kotlinx.android.synthetic.main.fragment_drug_order_management_preparation_pharmacy.*
import kotlinx.coroutines.CoroutineScope

/**
 * 类说明 : 药品订单管理
 * @see CoroutineBaseTitleActivity
 * @see IContainer
 * @see FragmentLazyPagerAdapter
 * @see ViewPager1Delegate
 */
class DrugOrderManagementActivity : CoroutineBaseTitleActivity<Unit>() {
  override fun bindLayout(): Int = R.layout.activity_drug_order_management
  override fun bindTitle(): CharSequence = "药品订单管理"
  override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}
  override fun initData(extras: Bundle?) {}
  override fun onDebouchingClick(view: View) {}
  override fun initView(savedInstanceState: Bundle?) {
    val fragments = listOf(
      ContainerFragment.onlineShoppingMallNewInstance(),
      ContainerFragment.chineseMedicineMallNewInstance(),
      ContainerFragment.preparationPharmacyNewInstance()
    )
    // With three pages lastIndex is 2, so from any page the other two are kept alive and swiping
    // never destroys a container.
    mVpDrugOrderManagementContainer.offscreenPageLimit = fragments.lastIndex
    mVpDrugOrderManagementContainer.adapter = FragmentLazyPagerAdapter(supportFragmentManager, fragments)
    // Links the pager and the tab layout so that swiping selects the matching tab and tapping a
    // tab moves the pager.
    ViewPager1Delegate.install(mVpDrugOrderManagementContainer, mDtlDrugOrderManagement)
  }
  companion object {
    fun start() = ActivityUtils.startActivity(DrugOrderManagementActivity::class.java)
  }

  /**
   * Each container must supply the child fragment placed inside it, its layout resource, and the
   * mapping from a selected type index to the enum sent with the event; a null result is posted as
   * is.
   */
  private interface IContainer {
    val containerFragment: Fragment
    val bindLayout: Int
    fun postSelectedValue(currentItemIndex: Int): Enum<*>?
  }

  /**
   * 容器页基类：切换类型标签时发送选中值事件，并装载对应的子页面
   */
  open abstract class ContainerFragment : CoroutineBaseFragment<Unit>(), IContainer {
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}
    override fun initData(arguments: Bundle?) {}
    override fun onDebouchingClick(view: View) {}
    override fun initView(savedInstanceState: Bundle?) {
      // The bound layout must contain mDslDrugOrderManagementType, so every layout returned
      // through bindLayout needs that tab view.
      mDslDrugOrderManagementType.configTabLayoutConfig {
        // Selections not made by the user return early, so only taps produce events.
        setOnSelectViewChange { _, _, _, fromUser ->
          if (!fromUser) return@setOnSelectViewChange
          // 类型选中事件
          LiveEventBusHelper.postEvent("9375",
                                       Pair(aTag, postSelectedValue(mDslDrugOrderManagementType.currentItemIndex)))
        }
      }
      // The containerFragment getters create a new instance on every access, so each initView call
      // puts a fresh child fragment into mFlDrugOrderManagementContainer.
      FragmentUtils.replace(childFragmentManager, containerFragment, R.id.mFlDrugOrderManagementContainer)
    }
    /**
     * Returns the bindLayout property, which each concrete subclass gets from its private
     * interface.
     */
    override fun bindLayout(): Int = bindLayout
    companion object {
      /**
       * 线上商城
       */
      fun onlineShoppingMallNewInstance() = OnlineShoppingMallFragment()
    
      /**
       * 中医馆商城
       */
      fun chineseMedicineMallNewInstance() = ChineseMedicineMallFragment()
    
      /**
       * 制剂药房
       */
      fun preparationPharmacyNewInstance() = PreparationPharmacyFragment()
    }
  }

  /**
   * Both mall containers map the type index through GetListOfPlatformConsultType, so for the same
   * index they post the same enum.
   */
  private interface IMall : IContainer {
    override fun postSelectedValue(currentItemIndex: Int): Enum<*>? =
        GetListOfPlatformConsultType.find(currentItemIndex)
  }

  private interface IOnlineShoppingMall : IMall {
    override val bindLayout: Int
      get() = R.layout.fragment_drug_order_management_online_shopping_mall
    override val containerFragment: Fragment
      get() = DrugOrderManagementMallFragment.onlineShoppingMallNewInstance()
  }

  /**
   * Has no body; its layout, child fragment and index mapping all come from IOnlineShoppingMall.
   */
  class OnlineShoppingMallFragment : ContainerFragment(), IOnlineShoppingMall

  private interface IChineseMedicineMall : IMall {
    override val bindLayout: Int
      get() = R.layout.fragment_drug_order_management_chinese_medicine_mall
    override val containerFragment: Fragment
      get() = DrugOrderManagementMallFragment.chineseMedicineMallNewInstance()
  }

  class ChineseMedicineMallFragment : ContainerFragment(), IChineseMedicineMall

  /**
   * Unlike the malls, this container maps type indexes through GetListOfClinicsTypeConsultType.
   */
  private interface IPreparationPharmacy : IContainer {
    override val bindLayout: Int
      get() = R.layout.fragment_drug_order_management_preparation_pharmacy
    override val containerFragment: Fragment
      get() = DrugOrderManagementPreparationPharmacyFragment.newInstance()
    override fun postSelectedValue(currentItemIndex: Int): Enum<*>? =
        GetListOfClinicsTypeConsultType.find(currentItemIndex)
  }

  class PreparationPharmacyFragment : ContainerFragment(), IPreparationPharmacy {
    override fun initView(savedInstanceState: Bundle?) {
      // Calling super first sets up the type tab listener and the child fragment before the status
      // tabs; this layout must also contain mDslDrugOrderManagementStatus.
      super.initView(savedInstanceState)
      mDslDrugOrderManagementStatus.configTabLayoutConfig {
        // Status selections post on their own event key with the enum from
        // GetListOfClinicsOrderStatus, again only for user taps.
        setOnSelectViewChange { _, _, _, fromUser ->
          if (!fromUser) return@setOnSelectViewChange
          // 状态选中事件
          LiveEventBusHelper.postEvent("9376",
                                       Pair(aTag, GetListOfClinicsOrderStatus.find(mDslDrugOrderManagementStatus.currentItemIndex)))
        }
      }
    }
  }
}
