/*
 * Shows three tabbed pages for quick drug orders, each a ContainerFragment that places a
 * QuickDrugOrdersFragment list in its child frame and adds delete and add buttons. The companion
 * start stores isPush, user and isSetting in static fields, which the activity title, the push
 * button and every page read later. When not in setting mode, the title-bar push button relies on
 * an Int posted under the "2024" event key. That value becomes pushOrderId, is written into the
 * stored user, and is handed to PushProductActivity. The preparation pharmacy page first loads the
 * clinic list and shows a special empty status when there are no clinics.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.QuickDrugOrdersFragment
import com.melbelia.inquiry.doctor.business.mine.BindingClinicActivity
import com.melbelia.inquiry.doctor.business.pharmacy.ChineseMedicineMallQuickActivity
import com.melbelia.inquiry.doctor.business.pharmacy.OnlineShoppingMallQuickActivity
import com.melbelia.inquiry.doctor.business.pharmacy.PreparationPharmacyQuickActivity
import com.melbelia.inquiry.doctor.business.pharmacy.PushProductActivity
import com.melbelia.inquiry.doctor.util.ViewFactoryHelper
import com.melbelia.inquiry.doctor.view.gloading.GloadingStatus
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.network.rxhttp.ErrorInfo
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_quick_drug_order_settings.*
import kotlinx.android.synthetic.main.fragment_quick_drug_order_settings.*
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

class QuickDrugOrderSettingsActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {
        /**
         * These fields live in the companion, so they keep the values from the last start call and
         * are shared by all instances of the activity and its pages.
         */
        private var isPush: Boolean = false
        private var isSetting: Boolean = true // 编辑模式下隐藏推送按钮
        /**
         * This is lateinit, so start must run before the screen opens; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var user: User
        /**
         * Assigns all three fields before starting the activity, so initView and the page
         * fragments already see the new values when they run.
         */
        fun start(isPush: Boolean, user: User, isSetting: Boolean = true) {
            this.isPush = isPush
            this.user = user
            this.isSetting = isSetting
            ActivityUtils.startActivity(QuickDrugOrderSettingsActivity::class.java)
        }
    }

    /**
     * "-1" means no quick order has been selected yet; only the "2024" event observer replaces it.
     */
    private var pushOrderId = "-1"

    private lateinit var mTvPush: TextView
    override fun bindLayout(): Int = R.layout.activity_quick_drug_order_settings

    override fun bindTitle(): CharSequence = if (isSetting) "方单编辑" else "快捷方单"


    override fun initView(savedInstanceState: Bundle?) {
        mTvPush = ViewFactoryHelper.generateDetermineView(this)
        mLlTitleRight.addView(mTvPush)
        // In setting mode the push button stays in the title bar but is hidden, so
        // onDebouchingClick never receives it.
        if (isSetting) mTvPush.visibility = View.GONE
        val list = listOf(
            ContainerFragment.onlineShoppingMallNewInstance(),
            ContainerFragment.chineseMedicineMallNewInstance(),
            ContainerFragment.preparationPharmacyNewInstance(),
        )
        mVpQuickDrugOrderSettingsContainer.apply {
            // With three pages, lastIndex is 2, so the pager keeps both neighbouring pages alive
            // and no page is destroyed when switching tabs.
            offscreenPageLimit = list.lastIndex
            adapter =
                FragmentLazyPagerAdapter(
                    supportFragmentManager,
                    list
                )
        }
        // Links the tab layout to the pager so that selecting a tab and swiping stay in sync.
        ViewPager1Delegate.install(mVpQuickDrugOrderSettingsContainer, mDtlQuickDrugOrderSettings)
        debouchingClick.applyDebouchingClickListener(mTvPush)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvPush -> {
                // Blocks pushing until an event has supplied an id; otherwise "-1" would be copied
                // into the user.
                if (pushOrderId == "-1") {
                    showShortToast("请先选中快捷方单")
                    return
                }
                // Changes the shared companion user object, then closes this screen, so the push
                // screen becomes the next step and this one is not left behind.
                Companion.user.pushOrderId = pushOrderId
                PushProductActivity.start(Companion.user)
                finish()
            }
        }
    }

    override fun initEventBus() {
        // The observer is bound to this activity's lifecycle; each posted Int, for example 15, is
        // stored as the string "15".
        LiveEventBus.get("2024", Int::class.javaObjectType).observe(this, Observer {
            pushOrderId = it.toString()
        })
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

    override fun initData(extras: Bundle?) {

    }

    /**
     * Sealed base of the three pages: the shared layout and buttons live here, while each subclass
     * supplies add() and the inner list fragment.
     */
    sealed class ContainerFragment : CoroutineBaseFragment<Unit>(), IContainer {

        companion object {

            fun onlineShoppingMallNewInstance(): QuickDrugOrderSettingsOnlineShoppingMallFragment {

                return QuickDrugOrderSettingsOnlineShoppingMallFragment()
            }

            fun chineseMedicineMallNewInstance(): QuickDrugOrderSettingsChineseMedicineMallFragment {

                return QuickDrugOrderSettingsChineseMedicineMallFragment()
            }

            fun preparationPharmacyNewInstance(): QuickDrugOrderSettingsPreparationPharmacyFragment {

                return QuickDrugOrderSettingsPreparationPharmacyFragment()
            }
        }

        override fun initView(savedInstanceState: Bundle?) {
            // Each time the view is built, this puts the subclass's list fragment into the child
            // frame, replacing whatever was there before.
            FragmentUtils.replace(childFragmentManager, getFragment(), R.id.mFlQuickDrugOrderSettingsContainer)
            debouchingClick.applyDebouchingClickListener(
                mTvQuickDrugOrderSettingsDelete,mTvQuickDrugOrderSettingsAdd
            )
            // In push mode the edit bar with delete and add is hidden, so only the list can be
            // used.
            if(isPush) {
                mLlEdit.visibility = View.GONE
            }
        }

        override fun onDebouchingClick(view: View) {
            when (view) {
                mTvQuickDrugOrderSettingsDelete -> {
                    // Delete does no work here; it only posts this fragment's aTag under the
                    // "9386" key for whatever listens to it.
                    LiveEventBusHelper.postEvent("9386", aTag)
                }
                mTvQuickDrugOrderSettingsAdd -> {
                    add()
                }
            }
        }

        override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

        override fun initData(arguments: Bundle?) {

        }

        override fun bindLayout(): Int = R.layout.fragment_quick_drug_order_settings

    }

    interface IContainer {
        /**
         * 新增
         */
        fun add()

        fun getFragment(): Fragment
    }

    /**
     * 在线商城
     */
    class QuickDrugOrderSettingsOnlineShoppingMallFragment : ContainerFragment() {
        override fun add() {
            Timber.e("快捷方单-药膳房-点击底部添加")
            OnlineShoppingMallQuickActivity.start("new", "")
        }

        override fun getFragment(): Fragment =
            QuickDrugOrdersFragment.onlineShoppingMallSettingsNewInstance(isPush)
    }

    /**
     * 在线商城
     */
    class QuickDrugOrderSettingsChineseMedicineMallFragment : ContainerFragment() {
        override fun add() {
            Timber.e("快捷方单-在线商城-点击底部添加")
            ChineseMedicineMallQuickActivity.start()
        }

        override fun getFragment(): Fragment =
            QuickDrugOrdersFragment.chineseMedicineMallSettingsNewInstance(isPush)
    }

    /**
     * 制剂房
     */
    class QuickDrugOrderSettingsPreparationPharmacyFragment : ContainerFragment() {
        override fun add() {
            Timber.e("快捷方单-入驻机构-点击底部添加")
            // The branch depends on clinic count: with 0 the user goes to binding, with 1 that
            // clinic opens directly, and with 3 a bottom list of three names appears.
            launch {
                val clinicsList = ClinicsApi.myClinicsList.await()
                if (clinicsList.isEmpty()) {
                    BindingClinicActivity.start()
                } else if (clinicsList.size == 1) {
                    PreparationPharmacyQuickActivity.start(clinicsList[0].id)
                } else {
                    val builder = XPopup.Builder(context)
                    // The popup rows are built from clinicsList in the same order, so the tapped
                    // position indexes back into the same list to get the clinic id.
                    val bottomListPopup = builder.asBottomList(null,
                        clinicsList.map { it.name }.toTypedArray(),
                        { position, _ ->
                            PreparationPharmacyQuickActivity.start(clinicsList[position].id)
                        })
                    PopupViewHelper.show(bottomListPopup.context, bottomListPopup)
                }
            }
        }

        /**
         * Loads the clinic list before the page is shown; an empty list throws, so it takes the
         * load-failed path instead of running the default block.
         */
        override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {

            val clinicsList = ClinicsApi.myClinicsList.await()
            if (clinicsList.isEmpty()) {
                throw EmptyClinicsException()
            }
            super.getAwaitBlock()(this)
        }

        override fun showLoadFailed(errorInfo: ErrorInfo) {
            // Only the empty-clinic exception is turned into the dedicated empty status; any other
            // error keeps the base failure display.
            if (errorInfo.throwable is EmptyClinicsException) {
                showLoadingStatus(GloadingStatus.QUICK_DRUG_ORDER_PREPARATION_PHARMACY_EMPTY.intValue)
            } else {
                super.showLoadFailed(errorInfo)
            }

        }

        override fun getFragment(): Fragment =
            QuickDrugOrdersFragment.preparationPharmacySettingsNewInstance(isPush)

        /**
         * 自定义一个异常，表示没机构
         */
        private class EmptyClinicsException : Exception()

        override fun getEnableRepeatDoBusiness(): Boolean
            = true
    }


}
