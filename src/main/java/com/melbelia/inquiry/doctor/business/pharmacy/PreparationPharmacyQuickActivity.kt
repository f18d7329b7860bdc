/*
 * Shows a quick-order screen for a clinic. The clinic id and a select flag arrive in the launch
 * bundle, and the clinic id is handed to two fragments. The await block loads the doctor's pocket
 * list, updates the quantity badge and any open added-drug popup, and attaches the fragments the
 * first time it runs. Tapping the quantity or next-step view opens a popup of the added drugs, if
 * any were loaded. From that popup, the spec action fetches a SKU and shows a spec popup. The
 * confirm action either opens the order details or posts the pocket back and closes.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorPocketApi
import com.melbelia.inquiry.doctor.api.GoodsApi
import com.melbelia.inquiry.doctor.api.request.GetPocketListShopType
import com.melbelia.inquiry.doctor.api.request.Search
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.business.DrugsAdapter.ItemType.ADDED_DRUG
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsActivity
import com.melbelia.inquiry.doctor.view.ppw.AddedDrugPopupView
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.value.zeroToString
import kotlinx.android.synthetic.main.activity_preparation_pharmacy_quick.*
import kotlinx.android.synthetic.main.activity_preparation_pharmacy_quick_title.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import timber.log.Timber

/**
 * 快捷订单-入驻机构
 */
class PreparationPharmacyQuickActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {

        /**
         * Bundle keys shared by the start overloads and initData.
         */
        private const val CLINICS_ID = "clinicsId"
        private const val DO_SELECT = "order_id"

        /**
         * Starting without extras leaves clinicsId empty and doSelect false.
         */
        fun start() {
            ActivityUtils.startActivity(PreparationPharmacyQuickActivity::class.java)
        }

        fun start(clinicsId: String) {
            val bundle = Bundle()
            bundle.putString(CLINICS_ID, clinicsId)
            Timber.e("快捷订单-入驻机构id%s", clinicsId)
            ActivityUtils.startActivity(bundle, PreparationPharmacyQuickActivity::class.java)
        }

        /**
         * With doSelect true, confirming in the added-drug popup posts the pocket back instead of
         * opening the order details.
         */
        fun start(doSelect: Boolean, clinicsId: String) {
            val bundle = Bundle()
            bundle.putString(CLINICS_ID, clinicsId)
            bundle.putBoolean(DO_SELECT, doSelect)
            Timber.e("快捷订单-入驻机构id%s", clinicsId)
            ActivityUtils.startActivity(bundle, PreparationPharmacyQuickActivity::class.java)
        }
    }

    /**
     * Starts as a default Pocket and is replaced on each run of the await block, so the popup and
     * confirm use the last loaded list.
     */
    private var pocket = Pocket()
    private lateinit var preparationPharmacyFragment: PreparationPharmacyFragment
    private lateinit var drugMallFragment: DrugMallFragment

    private var addedDrugPopupView: AddedDrugPopupView? = null
    /**
     * Holds the latest SKU fetch, so a newer spec tap can cancel an older request still in flight.
     */
    private var specJob: Job? = null

    private var clinicsId: String = ""
    private var doSelect = false
    /**
     * True only when the last loaded pocket has a nonzero num; it gates both popup entry points.
     */
    private var isSelect = false

    /**
     * A missing bundle or key keeps the defaults, an empty clinicsId and a false doSelect.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.let {
            it.getString(CLINICS_ID)?.also { id ->
                clinicsId = id
            }
            doSelect = it.getBoolean(DO_SELECT)
            Timber.e("快捷订单-入驻机构id%s %s", clinicsId,doSelect)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The fragments are built here with the clinicsId from initData but are attached only in
        // the await block.
        preparationPharmacyFragment = PreparationPharmacyFragment.preparationPharmacyNewInstance(clinicsId)
        Timber.e("快捷订单-入驻机构id%s", clinicsId)

        drugMallFragment = DrugMallFragment.preparationPharmacyQuickNewInstance(clinicsId)

        applyDebouchingClickListener(
            debouchingClick,
            mViewPreparationPharmacyQuickClassification,
            mTvPreparationPharmacyQuickSearch,
            mTvPreparationPharmacyQuickQuickSelection,
            mTvPreparationPharmacyQuickNextStep,
            mFlPreparationPharmacyQuickQuantity,
        )
    }

    override fun initEventBus() {
        //搜索
        LiveEventBusHelper.observe<Search>("9364", this) {
            // Only search events tagged with this screen's drug-mall type show the search bar and
            // classification view; events for other types are ignored.
            if (it.drugMallFlagType == DrugMallFragment.Type.PREPARATION_PHARMACY_QUICK) {
                mFlPreparationPharmacyQuickSearch.visibility = View.VISIBLE
                mViewPreparationPharmacyQuickClassification.visibility = View.VISIBLE
            }
        }

        //重新加载
        LiveEventBusHelper.observe<Any?>("9367", this) {
            // Both of these events trigger the same reload.
            againDoBusiness()
        }

        //重新加载
        LiveEventBusHelper.observe<Any?>("9368", this) {
            againDoBusiness()
        }

        //关闭页面
        LiveEventBusHelper.observe<Any>("9384", this) {
            finish()
        }

    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            //分类
            mViewPreparationPharmacyQuickClassification -> {
                PreparationPharmacyQuickCategoryActivity.start()
            }
            //搜索
            mTvPreparationPharmacyQuickSearch -> {
                PreparationPharmacyQuickSearchActivity.start(clinicsId)
            }
            //快速下单
            mTvPreparationPharmacyQuickQuickSelection -> {
                showShortToast("功能开发中")
            }
            //数量//药品订单
            mFlPreparationPharmacyQuickQuantity, mTvPreparationPharmacyQuickNextStep -> {
                // Before the first load finishes, or when num is 0, isSelect is false and only a
                // toast is shown.
                if (!isSelect) {
                    showShortToast("请先选择产品")
                    return
                }

                val showDrugSpec: (Drug) -> Unit = {
                    PopupViewHelper.show(
                        this,
                        DrugSpecPopupView(
                            this@PreparationPharmacyQuickActivity,
                            this@PreparationPharmacyQuickActivity,
                            it,
                            false
                        )
                    )
                }

                // If drug A's spec is tapped and then drug B's before A's SKU returns, A's job is
                // cancelled and only B's spec popup opens. A drug without a goods id is requested
                // with an empty id.
                val specBlock: (Drug) -> Unit = {
                    specJob?.cancel()
                    specJob = launch {
                        val goodsSku = GoodsApi.getGoodsSku(it.goodsSku?.goods?.id ?: "").await()

                        // The fetched SKU is tagged with the pocket item's id so the spec popup
                        // refers to that entry.
                        goodsSku.itemId = it.id
                        showDrugSpec(goodsSku)
                    }
                }

                val confirmBlock: () -> Unit = {
                    if (!doSelect) {
                        QuickDrugOrderDetailsActivity.addPreparationPharmacy()
                    } else {
                        LiveEventBusHelper.postEvent("2030", pocket)
                        finish()
                    }
                }

                // The popup is kept in a field so the await block can refresh its list after a
                // reload. The map tags each pocket item as an added drug in place, and a null list
                // is passed through as null.
                addedDrugPopupView = AddedDrugPopupView(
                    this,
                    this,
                    pocket.doctorPocketList?.map {
                        it.itemType = ADDED_DRUG.intValue
                        it
                    },
                    confirmBlock,
                    specBlock
                ).also {
                    PopupViewHelper.show(this, it)
                }
            }
        }
    }

    /**
     * Loads the pocket and updates the counters. For example, num 3 shows a badge reading 3 and
     * enables the popup, while num 0 hides the badge and disables it. The block uses the lateinit
     * fragments, so it relies on initView having run first.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            pocket = DoctorPocketApi.getPocketList(GetPocketListShopType.PREPARATION_PHARMACY).await()
            val drugNum = pocket.num.toString()

            isSelect = pocket.num != 0
            mTvPreparationPharmacyQuickQuantity.text = drugNum
            mTvPreparationPharmacyQuickQuantity.visibility =
                if (pocket.num == 0) View.GONE else View.VISIBLE
            mTvPreparationPharmacyQuickSeveral.text =
                pocket.count.zeroToString("共：", "种产品")

            //更新数据
            addedDrugPopupView?.drugsAdapter?.setList(
                pocket.doctorPocketList?.map {
                    // Items are tagged as added drugs before they reach the adapter, the same as
                    // when the popup is first built.
                    it.itemType = ADDED_DRUG.intValue
                    it
                }
            )

            if (!preparationPharmacyFragment.isAdded) {
                // The isAdded checks mean a reload refreshes the data without replacing the
                // fragments again.
                preparationPharmacyFragment.let {
                    FragmentUtils.replace(
                        supportFragmentManager, it,
                        R.id.mFlPreparationPharmacyQuickInfoContainer
                    )
                }
            }

            if (!drugMallFragment.isAdded) {
                drugMallFragment.let {
                    FragmentUtils.replace(
                        supportFragmentManager,
                        it, R.id.mFlPreparationPharmacyQuickContainer
                    )
                }
            }
        }

    /**
     * These bindings supply the content layout, the title text and the custom title layout.
     */
    override fun bindLayout(): Int = R.layout.activity_preparation_pharmacy_quick
    override fun bindTitle(): CharSequence = "入驻机构"
    override fun bindTitleLayout(): Int = R.layout.activity_preparation_pharmacy_quick_title
}
