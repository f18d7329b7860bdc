/*
 * Hosts the online mall for the doctor: a drug mall fragment, a badge and label for the doctor's
 * pocket, and a popup of added drugs. getAwaitBlock loads the pocket and stores it in pocket and
 * isSelect, which the click handler reads later. That same block attaches the fragment the first
 * time it runs. Event-bus keys call againDoBusiness. isPush comes from the extras and decides
 * which extra keys are observed and what the next-step button does.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorPocketApi
import com.melbelia.inquiry.doctor.api.GoodsApi
import com.melbelia.inquiry.doctor.api.request.Search
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderActivity
import com.melbelia.inquiry.doctor.business.workbench.SelectDrugActivity
import com.melbelia.inquiry.doctor.util.generateClassificationTextView
import com.melbelia.inquiry.doctor.view.ppw.AddedDrugPopupView
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.value.zeroToString
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_online_shopping_mall.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/*在线商城*/
class OnlineShoppingMallActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        private const val IS_PUSH = "isPush"

        /**
         * The flag goes into the extras under IS_PUSH, and initData reads it back with false as
         * the default, so a missing bundle or key means the non-push flow.
         */
        fun start(isPush: Boolean) {
            val bundle = Bundle()
            bundle.putBoolean(IS_PUSH, isPush)
            ActivityUtils.startActivity(bundle, OnlineShoppingMallActivity::class.java)
        }
    }

    private var isPush = false
    /**
     * Set only from pocket.num in getAwaitBlock, so until that block has run it stays false and
     * next step only shows a toast.
     */
    private var isSelect = false  //购物车是否有产品
    private lateinit var mTvClassification: TextView   //在线商城分类
    /**
     * Each new spec request cancels the previous job, so only the most recently tapped drug's spec
     * popup opens.
     */
    internal var specJob: Job? = null   //规格选择任务
    /**
     * Kept so getAwaitBlock can hand a refreshed list to the popup's adapter; it keeps pointing at
     * the last popup shown, even after that popup closes.
     */
    private var addedDrugPopupView: AddedDrugPopupView? = null //已添加
    private lateinit var drugMallFragment: DrugMallFragment  //药品商城

    private var pocket: Pocket = Pocket() //口袋里的药品列表

    override fun bindLayout(): Int = R.layout.activity_online_shopping_mall

    override fun bindTitle(): CharSequence = "在线商城"

    override fun initData(extras: Bundle?) {
        extras?.let {
            isPush = extras.getBoolean(IS_PUSH, false)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The classification view starts hidden. Only a Search event on key "9364" whose
        // drugMallFlagType is ONLINE_SHOPPING_MALL makes it and the search bar visible.
        mTvClassification = generateClassificationTextView
        mTvClassification.visibility = View.GONE
        mLlTitleRight.addView(mTvClassification)

        // The fragment is created here but attached only in getAwaitBlock.
        drugMallFragment = DrugMallFragment.onlineShoppingMallNewInstance(isPush)
        applyDebouchingClickListener(
            debouchingClick,
            mTvClassification,
            mTvOnlineShoppingMallSearch,
            mTvOnlineShoppingMallQuickSelection,
            mTvOnlineShoppingMallNextStep,
            mFlOnlineShoppingMallQuantity
        )
    }

    override fun initEventBus() {
        LiveEventBus.get("9364", Search::class.java).observe(this) {
            if (it.drugMallFlagType == DrugMallFragment.Type.ONLINE_SHOPPING_MALL) {
                mTvClassification.visibility = View.VISIBLE
                mFlOnlineShoppingMallSearch.visibility = View.VISIBLE
            }
        }
        LiveEventBus.get("9367", Any::class.java).observe(this) {
            againDoBusiness()
        }
        LiveEventBus.get("9368", Any::class.java).observe(this) {
            againDoBusiness()
        }
        LiveEventBus.get("9369", Any::class.java).observe(this) {
            againDoBusiness()
        }
        // These three keys are observed only in push mode; otherwise the flag is just logged.
        if (isPush){
            LiveEventBus.get("9370", Any::class.java).observe(this) {
                againDoBusiness()
            }
            LiveEventBus.get("9371", Any::class.java).observe(this) {
                againDoBusiness()
            }
            LiveEventBus.get("9372", Any::class.java).observe(this) {
                againDoBusiness()
            }
        }else {
            Log.e("ISPush 的状态++++++", "${isPush}")
        }
    }

    override fun onDebouchingClick(view: View) {
        if (view == mTvClassification) {
            OnlineShoppingMallCategoryActivity.start()
        } else if (view == mTvOnlineShoppingMallSearch) {
            OnlineShoppingMallSearchActivity.start()
        } else if (view == mTvOnlineShoppingMallQuickSelection) {  //快速选药
            QuickDrugOrderActivity.start()
        } else if (view == mFlOnlineShoppingMallQuantity) {  //已添加的药品
            // Opens a DrugSpecPopupView for the given drug, passing false as its fourth argument.
            val showDrugSpec: (drug: Drug) -> Unit = { drug ->
                PopupViewHelper.show(
                    this,
                    DrugSpecPopupView(
                        this,
                        this,
                        drug,
                        false,
                    )
                )

            }
            val specBlock: (drug: Drug) -> Unit = { drug ->
                specJob?.cancel()
                specJob = launch {
                    val drugSku = GoodsApi.getGoodsSku(drug.goodsSku?.goods?.id ?: "").await()
                    // Copies the pocket entry's id onto the freshly fetched SKU as itemId before
                    // the spec popup is shown.
                    drugSku.itemId = drug.id
                    showDrugSpec(drugSku)
                }
            }
            // map changes each Drug in place, setting itemType to ADDED_DRUG, and returns the same
            // objects; a null pocket list stays null.
            val mDoctorPocketList: List<Drug>? =
                pocket.doctorPocketList?.map {
                    it.itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue
                    it
                }


            AddedDrugPopupView(
                this,
                this,
                mDoctorPocketList,
                specBlock = specBlock
            ).apply {
                PopupViewHelper.show(this@OnlineShoppingMallActivity, this)
                // Stored so that a later pocket reload updates this popup's list.
                addedDrugPopupView = this
            }
        } else if (view == mTvOnlineShoppingMallNextStep) {
            if (!isSelect) {
                showShortToast("请先选择产品")
                return
            }
            // In push mode, next step posts "9373", finishes SelectDrugActivity and then this
            // activity, and skips the target list.
            if (isPush) {
                LiveEventBusHelper.postEvent("9373")
                ActivityUtils.finishActivity(SelectDrugActivity::class.java)
                this.finish()//成功后将自己关闭
                return
            }

            // Otherwise a bottom list offers three push targets; -1 leaves no item checked, and
            // each position starts the matching selection activity.
            val popup = XPopup.Builder(this).asBottomList(
                "请选选择推送方式",
                arrayOf("选择订单", "选择用户", "选择公益行信息"),
                null,
                -1
            ) { position, _ ->
                when (position) {
                    0 -> SelectOrderActivity.start() //选择订单
                    1 -> SelectPatientActivity.start()  //选择用户
                    2 -> SelectFreeClinicInfoActivity.start()  //选择公益行信息
                }

            }
            PopupViewHelper.show(this, popup)
        }
    }

    /**
     * The pocket count drives both the badge and isSelect: a num of 0 hides the badge and blocks
     * next step, while a num of 3 shows "3" and allows it. The list is then re-tagged and sent to
     * any open added-drug popup.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            pocket = DoctorPocketApi.getPocketList().await()
            //数量
            mTvOnlineShoppingMallQuantity.text = pocket.num.toString()
            isSelect = pocket.num != 0
            val visible = pocket.num != 0
            mTvOnlineShoppingMallQuantity.visibility = if (visible) View.VISIBLE else View.GONE

            //几种
            mTvOnlineShoppingMallSeveral.text = pocket.count.zeroToString("共：", "种产品")


            val mDoctorPocketList: List<Drug>? =
                pocket.doctorPocketList?.map {
                    it.itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue
                    it
                }
            addedDrugPopupView?.drugsAdapter?.setList(mDoctorPocketList)

            if (!drugMallFragment.isAdded) {
                FragmentUtils.replace(supportFragmentManager, drugMallFragment, R.id.mFlOnlineShoppingMallContainer)
            }
        }
}
