/*
 * Hosts the screen for building a drug preparation list for one institution: it mounts two
 * fragments, keeps a badge and a total for the doctor's pocket in step with the server, and routes
 * the header and footer taps. Launch extras read in initData fix clinicsId and isPush before
 * initView builds the fragments with them. getAwaitBlock loads the pocket, stores it with
 * isSelect, updates the counters and any open added-drug popup, then mounts the fragments. Bus
 * events request reloads through againDoBusiness. The next-step tap either closes back into the
 * push flow or offers three ways to send the list.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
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
import com.melbelia.inquiry.doctor.view.ppw.AddedDrugPopupView
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.value.zeroToString
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.noober.background.view.BLFrameLayout
import com.noober.background.view.BLTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import timber.log.Timber

/**
 * @Des 添加配药
 */
class PreparationPharmacyActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * 机构Id
     */
    private var clinicsId = ""

    /**
     * 是否是公益推送过来
     */
    private var isPush = false

    /**
     * Created in initView but attached to its container only in getAwaitBlock, so it appears only
     * after the first pocket load completes.
     */
    private lateinit var preparationPharmacyFragment: PreparationPharmacyFragment

    private lateinit var drugMallFragment: DrugMallFragment

    override fun bindLayout() = R.layout.activity_preparation_pharmacy

    override fun bindTitleLayout() = R.layout.activity_preparation_pharmacy_title

    override fun bindTitle() = "入驻机构"

    override fun initData(extras: Bundle?) {
        extras?.let {
            // Without extras, clinicsId stays an empty string and isPush stays false.
            clinicsId = it.getString(CLINICS_ID) ?: ""
            isPush = it.getBoolean(IS_PUSH)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both fragments take clinicsId, so initData must have run first; the mall fragment also
        // gets isPush.
        preparationPharmacyFragment = PreparationPharmacyFragment.preparationPharmacyNewInstance(clinicsId)
        drugMallFragment = DrugMallFragment.preparationPharmacyNewInstance(clinicsId, isPush)

        // Registers the five clickable views; onDebouchingClick matches the tapped view against
        // fresh findViewById lookups of the same ids, so any view added here needs a branch there.
        applyDebouchingClickListener(
            debouchingClick,
            findViewById<View>(R.id.mViewPreparationPharmacyClassification),
            findViewById<TextView>(R.id.mTvPreparationPharmacySearch),
            findViewById<BLTextView>(R.id.mTvPreparationPharmacyQuickSelection),
            findViewById<BLTextView>(R.id.mTvPreparationPharmacyNextStep),
            findViewById<FrameLayout>(R.id.mFlPreparationPharmacyQuantity)
        )
    }

    override fun initEventBus() {
        //配药商城切到入驻机构时，显示搜索和分类
        LiveEventBusHelper.observe<Search>("9364", this) {
            // Only the PREPARATION_PHARMACY type reveals search and category; other types leave
            // their visibility unchanged.
            if (it.drugMallFlagType == DrugMallFragment.Type.PREPARATION_PHARMACY) {
                findViewById<BLFrameLayout>(R.id.mFlPreparationPharmacySearch).visibility = View.VISIBLE
                findViewById<View>(R.id.mViewPreparationPharmacyClassification).visibility = View.VISIBLE
            }
        }

        //刷新机构配药信息
        LiveEventBusHelper.observe<Any?>("9367", this) {
            // Each of these three keys re-requests data through againDoBusiness, whatever the
            // payload.
            againDoBusiness()
        }
        LiveEventBusHelper.observe<Any?>("9368", this) {
            againDoBusiness()
        }
        LiveEventBusHelper.observe<Any>("9369", this) {
            againDoBusiness()
        }

        // The next three observers are registered only in push mode, so those keys are not
        // observed otherwise.
        if (!isPush) {
            return
        }

        //刷新公益配药信息
        LiveEventBusHelper.observe<Any>("9370", this) {
            againDoBusiness()
        }
        LiveEventBusHelper.observe<Any>("9371", this) {
            againDoBusiness()
        }
        LiveEventBusHelper.observe<Any?>("9372", this) {
            againDoBusiness()
        }

    }

    /**
     * 是否选择了
     */
    private var isSelect = false

    /**
     * Last loaded pocket; it stays a default Pocket until the first load, so opening the
     * added-drug popup earlier passes that default's list.
     */
    private var pocket = Pocket()

    /**
     * Holds the running spec request, so a new tap in the popup cancels the previous one first and
     * only the latest spec popup appears.
     */
    var specJob: Job? = null


    override fun onDebouchingClick(view: View) {
        when (view) {
            findViewById<View>(R.id.mViewPreparationPharmacyClassification) -> PreparationPharmacyCategoryActivity.start()
            findViewById<TextView>(R.id.mTvPreparationPharmacySearch) -> PreparationPharmacySearchActivity.start(clinicsId)
            findViewById<BLTextView>(R.id.mTvPreparationPharmacyQuickSelection) -> {
                Timber.e("点击快捷选择")
                QuickDrugOrderActivity.start()
            }
            findViewById<FrameLayout>(R.id.mFlPreparationPharmacyQuantity) -> {
                // Shows the spec popup for a Drug that has already been fetched; specBlock below
                // supplies it.
                val spec: (Drug) -> Unit = {
                    PopupViewHelper.show(
                        this@PreparationPharmacyActivity,
                        DrugSpecPopupView(
                            this@PreparationPharmacyActivity,
                            this@PreparationPharmacyActivity,
                            it, false
                        )
                    )
                }

                //取消上一次请求，加载该药品的规格后弹出规格框
                val specBlock: (Drug) -> Unit = {
                    specJob?.cancel()
                    specJob = launch {
                        // A pocket entry without goodsSku or goods sends an empty id.
                        val goodsSku = GoodsApi.getGoodsSku(it.goodsSku?.goods?.id ?: "").await()
                        // The fetched SKU carries the pocket entry's id into the spec popup.
                        goodsSku.itemId = it.id
                        spec(goodsSku)
                    }
                }

                // Items are retagged in place as ADDED_DRUG before the popup gets them; map
                // returns the same objects, so the entries held in pocket change too.
                with(
                    AddedDrugPopupView(
                        this@PreparationPharmacyActivity,
                        this@PreparationPharmacyActivity,
                        pocket.doctorPocketList?.map { drug ->
                            drug.itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue
                            drug
                        }, specBlock = specBlock
                    )
                ) {
                    PopupViewHelper.show(this@PreparationPharmacyActivity, this)
                    // Stored so a later getAwaitBlock can push fresh items into this popup's
                    // adapter.
                    addedDrugPopupView = this
                }
            }
            findViewById<BLTextView>(R.id.mTvPreparationPharmacyNextStep) -> {
                Timber.e("点击下一步")
                //检查是否已添加药品
                if (!isSelect) {
                    // isSelect comes from the last load; when the pocket num is 0, the toast shows
                    // and nothing else happens.
                    showShortToast("请先选择产品")
                    return
                }
                if (isPush) {
                    // In push mode, posts 9373, closes SelectDrugActivity and then this screen,
                    // skipping the send-method list.
                    LiveEventBusHelper.postEvent("9373")
                    ActivityUtils.finishActivity(SelectDrugActivity::class.java)
                    finish()
                    return
                }

                // Passing -1 as the checked position leaves no row marked; positions 0, 1 and 2
                // open order, patient and free clinic selection in the order of the labels.
                PopupViewHelper.show(
                    this@PreparationPharmacyActivity,
                    XPopup.Builder(this@PreparationPharmacyActivity)
                        .asBottomList("请选选择推送方式", arrayOf("选择订单", "选择用户", "选择公益行信息"),
                            null,
                            -1,
                            OnSelectListener { position, _ ->
                                when (position) {
                                    0 -> SelectOrderActivity.start()
                                    1 -> SelectPatientActivity.start()
                                    2 -> SelectFreeClinicInfoActivity.start()
                                }
                            })
                )

            }
        }
    }

    /**
     * Null until the quantity area is first tapped; while null, getAwaitBlock skips the popup list
     * refresh.
     */
    private var addedDrugPopupView: AddedDrugPopupView? = null

    /**
     * Example: a pocket with num 3 sets isSelect true and shows the badge as "3", while num 0
     * hides the badge and makes next-step show the toast. The total text is built by zeroToString
     * from count. Fragments are replaced into their containers only while not added, so reloads
     * keep the existing instances.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val newPocket = DoctorPocketApi.getPocketList().await()
        pocket = newPocket
        val string = newPocket.num.toString()
        isSelect = newPocket.num != 0
        findViewById<BLTextView>(R.id.mTvPreparationPharmacyQuantity).text = string
        findViewById<BLTextView>(R.id.mTvPreparationPharmacyQuantity).visibility = if (newPocket.num == 0) View.GONE else View.VISIBLE
        val several = newPocket.count.zeroToString("共：", "种产品")
        findViewById<TextView>(R.id.mTvPreparationPharmacySeveral).text = several

        addedDrugPopupView?.drugsAdapter?.setList(newPocket.doctorPocketList?.map { drug ->
            drug.itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue
            drug
        })

        if (!preparationPharmacyFragment.isAdded) {
            FragmentUtils.replace(supportFragmentManager, preparationPharmacyFragment, R.id.mFlPreparationPharmacyInfoContainer)
        }
        if (!drugMallFragment.isAdded) {
            FragmentUtils.replace(supportFragmentManager, drugMallFragment, R.id.mFlPreparationPharmacyContainer)
        }
    }

    companion object {
        private const val CLINICS_ID = "clinicsId"

        private const val IS_PUSH = "isPush"

        /**
         * Packs the two extras that initData reads back under the same keys.
         */
        fun start(clinicsId: String, isPush: Boolean) {
            ActivityUtils.startActivity(
                Bundle().apply {
                    putString(CLINICS_ID, clinicsId)
                    putBoolean(IS_PUSH, isPush)
                },
                PreparationPharmacyActivity::class.java
            )
        }
    }

}
