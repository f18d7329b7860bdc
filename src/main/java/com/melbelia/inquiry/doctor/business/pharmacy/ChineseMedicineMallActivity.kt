/*
 * Hosts the mall screen: it shows a DrugMallFragment, a pocket badge with a count and a summary,
 * and title and bottom buttons for category, search, quick ordering and the next step.
 * getAwaitBlock loads the doctor's pocket, updates the badge, `isSelect` and any open added-drug
 * popup, and attaches the fragment once. Event-bus observers call `againDoBusiness`. The `isPush`
 * flag read in initData adds three observers and picks the next-step path. Tapping the badge opens
 * AddedDrugPopupView, whose spec callback fetches a SKU and opens a spec popup.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.os.bundleOf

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

import kotlinx.android.synthetic.main.activity_chinese_medicine_mall.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ChineseMedicineMallActivity : CoroutineBaseTitleActivity<Unit>() {
    /**
     * True only after a load whose pocket `num` was non-zero; it gates the next-step button.
     */
    private var isSelect = false
    /**
     * Holds the most recent SKU lookup, so a new spec request can cancel one still running.
     */
    var specJob: Job? = null
    /**
     * Starts as an empty Pocket, so a badge tap before the first load still has an object to read.
     */
    private var pocket: Pocket = Pocket()
    private lateinit var mTvClassification: TextView
    private lateinit var drugMallFragment: DrugMallFragment
    /**
     * Null until the badge is first tapped; kept so later loads can push a fresh list into the
     * same popup's adapter.
     */
    private var addedDrugPopupView: AddedDrugPopupView? = null
    private var isPush = false
    override fun bindTitle(): CharSequence = "药膳房"
    override fun initData(extras: Bundle?) {
        // Missing extras leave `isPush` false.
        extras?.let { isPush = it.getBoolean(IS_PUSH, false) }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvClassification = generateClassificationTextView
        // Hidden until a matching Search event arrives.
        mTvClassification.visibility = View.GONE
        mLlTitleRight.addView(mTvClassification)
        // Only created here; it is attached in getAwaitBlock after the first pocket load.
        drugMallFragment = DrugMallFragment.chineseMedicineMallNewInstance(isPush)
        applyDebouchingClickListener(
            debouchingClick,
            mTvClassification, mTvChineseMedicineMallSearch, mTvChineseMedicineMallQuickSelection,
            mTvChineseMedicineMallNextStep, mFlChineseMedicineMallQuantity
        )
    }

    override fun initEventBus() {
        LiveEventBus.get("9364", Search::class.java)
            .observe(this) {
                // Events for any other mall type are ignored, so this screen's category and search
                // controls stay hidden for them.
                if (it.drugMallFlagType == DrugMallFragment.Type.CHINESE_MEDICINE_MALL) {
                    mTvClassification.visibility = View.VISIBLE
                    mFlChineseMedicineMallSearch.visibility = View.VISIBLE
                }
            }
        LiveEventBus.get("9367", Any::class.java)
            .observe(this) { againDoBusiness() }
        LiveEventBus.get("9368", Any::class.java)
            .observe(this) { againDoBusiness() }
        LiveEventBus.get("9369", Any::class.java)
            .observe(this) { againDoBusiness() }
        // The early return means the next three keys are observed only in push mode.
        if (!isPush) return
        LiveEventBus.get("9370", Any::class.java)
            .observe(this) { againDoBusiness() }
        LiveEventBus.get("9371", Any::class.java)
            .observe(this) { againDoBusiness() }
        LiveEventBus.get("9372", Any::class.java)
            .observe(this) { againDoBusiness() }

    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvClassification -> ChineseMedicineMallCategoryActivity.start()
            mTvChineseMedicineMallSearch -> ChineseMedicineMallSearchActivity.start()
            mTvChineseMedicineMallQuickSelection -> QuickDrugOrderActivity.start()
            mFlChineseMedicineMallQuantity -> {
                // Wraps the fetched drug in a spec popup that takes this activity twice, once as
                // context and once as the activity itself.
                fun showDrugSpec(drug: Drug) =
                    PopupViewHelper.show(
                        this,
                        DrugSpecPopupView(this, this@ChineseMedicineMallActivity, drug, false)
                    )

                fun specBlock(drug: Drug) {
                    // Cancelling first means only the latest tap's lookup can open a spec popup.
                    specJob?.cancel()
                    specJob = launch {
                        val fastDrug =
                            GoodsApi.getGoodsSku(drug.goodsSku?.goods?.id ?: "")
                                .await()
                        // Copies the pocket entry's id onto the fetched SKU so the spec popup gets
                        // the entry it came from.
                        fastDrug.itemId = drug.id
                        showDrugSpec(fastDrug)
                    }
                }

                // `onEach` sets the type on the pocket's own Drug objects, then copies the list. A
                // null pocket list gives a null list here.
                val list: List<Drug>? =
                    pocket.doctorPocketList?.onEach {
                        it.itemType =
                            DrugsAdapter.ItemType.ADDED_DRUG.intValue
                    }
                        ?.toMutableList()
                // Stored in the field so getAwaitBlock can refresh this popup's list after
                // reloads.
                addedDrugPopupView = AddedDrugPopupView(this, this, list, specBlock = { specBlock(it) })
                PopupViewHelper.show(this, addedDrugPopupView as AddedDrugPopupView)
            }
            mTvChineseMedicineMallNextStep -> {
                // `isSelect` is false before the first load or when the pocket is empty.
                if (!isSelect) {
                    showShortToast("请先选择产品")
                    return
                }
                // In push mode there is no target picker: the event is posted, then
                // SelectDrugActivity and this screen are both closed.
                if (isPush) {
                    LiveEventBusHelper.postEvent("9373")
                    ActivityUtils.finishActivity(SelectDrugActivity::class.java)
                    finish()
                    return
                }
                // 选择订单，选择用户，选择公益行信息
                PopupViewHelper.show(
                    this,
                    XPopup.Builder(this)
                        .asBottomList(
                            "请选选择推送方式",
                            arrayOf("选择订单", "选择用户", "选择公益行信息"),
                            null,
                            -1
                        ) { position, _ ->
                            when (position) {
                                // Positions follow the order of the option array above.
                                0 -> SelectOrderActivity.start()
                                1 -> SelectPatientActivity.start()
                                2 -> SelectFreeClinicInfoActivity.start()
                            }
                        })
            }
        }
    }

    /**
     * The steps run in order: fetch the pocket, set the badge and `isSelect`, set the summary
     * text, refresh the popup and attach the fragment.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            pocket = DoctorPocketApi.getPocketList().await()
            // 设置药袋数量
            val numberString = pocket.num.toString()
            isSelect = (pocket.num != 0)
            mTvChineseMedicineMallQuantity.run {
                text = numberString
                // With `num` = 3 the badge shows "3" and `isSelect` is true. With 0 the badge is
                // hidden and the next step is blocked.
                visibility = if (pocket.num == 0) View.GONE else View.VISIBLE
            }
            // 设置药袋的SKU种类
            mTvChineseMedicineMallSeveral.text =
                pocket.count.zeroToString("共：", "种产品")
            val list: List<Drug>? =
                pocket.doctorPocketList?.onEach {
                    it.itemType =
                        DrugsAdapter.ItemType.ADDED_DRUG.intValue
                }
                    ?.toMutableList()
            addedDrugPopupView?.drugsAdapter?.setList(list)
            if (!drugMallFragment.isAdded) {
                // The `isAdded` check keeps later reloads from replacing the fragment again.
                FragmentUtils.replace(
                    supportFragmentManager,
                    drugMallFragment,
                    R.id.mFlChineseMedicineMallContainer
                )
            }
        }

    override fun bindLayout(): Int = R.layout.activity_chinese_medicine_mall

    companion object {
        private const val IS_PUSH = "isPush"
        /**
         * The flag goes into the extras bundle under IS_PUSH, which initData reads back.
         */
        fun start(isPush: Boolean) {
            ActivityUtils.startActivity(bundleOf(IS_PUSH to isPush), ChineseMedicineMallActivity::class.java)
        }
    }
}
