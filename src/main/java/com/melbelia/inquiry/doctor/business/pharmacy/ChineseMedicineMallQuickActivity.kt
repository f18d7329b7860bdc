/*
 * Runs a quick-ordering screen for the Chinese medicine mall: it hosts a DrugMallFragment, adds a
 * hidden classification button to the title bar, and shows the current pocket list's quantity and
 * item count. The await block loads the pocket, updates the labels, refreshes any open added-drug
 * popup and attaches the fragment once. Clicks open the category screen, the search screen or the
 * added-drug popup. Event-bus observers reveal the search and classification controls, rerun
 * loading through againDoBusiness, or close the screen.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.ToastUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorPocketApi
import com.melbelia.inquiry.doctor.api.GoodsApi
import com.melbelia.inquiry.doctor.api.request.GetPocketListShopType
import com.melbelia.inquiry.doctor.api.request.Search
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderDetailsActivity
import com.melbelia.inquiry.doctor.util.generateClassificationTextView
import com.melbelia.inquiry.doctor.view.ppw.AddedDrugPopupView
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.value.zeroToString

import kotlinx.android.synthetic.main.activity_chinese_medicine_mall_quick.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ChineseMedicineMallQuickActivity : CoroutineBaseTitleActivity<Unit>() {
    /**
     * Holds the latest spec-fetch coroutine so that a new spec tap cancels the one still running.
     */
    private var specJob: Job? = null
    /**
     * Stays empty until the await block loads it, so a cart tap before then finds no list and
     * shows the toast.
     */
    private var pocket = Pocket()
    private lateinit var drugMallFragment: DrugMallFragment
    private lateinit var mTvClassification: TextView
    private var addedDrugPopupView: AddedDrugPopupView? = null
    /**
     * The value "add" makes confirm reload the pocket, post it and finish; any other value opens
     * the order details instead.
     */
    private var type: String = ""

    companion object {
        private const val TYPE = "type"

        fun start(type: String = "") {
            val bundle = Bundle()
            bundle.putString(TYPE, type)
            ActivityUtils.startActivity(bundle, ChineseMedicineMallQuickActivity::class.java)
        }
    }

    override fun bindTitle(): CharSequence = "药膳房"

    override fun bindLayout(): Int = R.layout.activity_chinese_medicine_mall_quick

    override fun initData(extras: Bundle?) {
        extras?.let {
            // getString can return null, and toString then yields the text "null", which is not
            // "add", so the order-details path applies.
            type = it.getString(TYPE).toString()
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        // The button stays hidden until a search event for this fragment type arrives.
        mTvClassification = generateClassificationTextView
        mTvClassification.visibility = View.GONE
        mLlTitleRight.addView(mTvClassification)
        // Created here but attached only in the await block, after the first pocket load.
        drugMallFragment = DrugMallFragment.chineseMedicineMallQuickNewInstance()
        applyDebouchingClickListener(
            debouchingClick,
            mTvClassification,
            mTvChineseMedicineMallQuickSearch,
            mTvChineseMedicineMallQuickNextStep,
            mFlChineseMedicineMallQuickQuantity
        )
    }

    override fun initEventBus() {
        LiveEventBusHelper.get<Search>("9364").observe(this, Observer {
            // Search events carrying any other fragment type are ignored.
            if (it.drugMallFlagType == DrugMallFragment.Type.CHINESE_MEDICINE_MALL_QUICK) {
                mTvClassification.visibility = View.VISIBLE
                mFlChineseMedicineMallQuickSearch.visibility = View.VISIBLE
            }
        })
        LiveEventBusHelper.get<Any?>("9367")
            .observe(this) {
                againDoBusiness()
            }
        LiveEventBusHelper.get<Any?>("9368")
            .observe(this) {
                againDoBusiness()
            }
        LiveEventBusHelper.get<Any>("9384")
            .observe(this) {
                finish()
            }
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvClassification -> {//分类
                ChineseMedicineMallQuickCategoryActivity.start()
            }

            mTvChineseMedicineMallQuickSearch -> {//搜索
                ChineseMedicineMallQuickSearchActivity.start()
            }

            //购物车
            mFlChineseMedicineMallQuickQuantity, mTvChineseMedicineMallQuickNextStep -> {
                val showDrugSpec = { drug: Drug ->
                    PopupViewHelper.show(
                        this@ChineseMedicineMallQuickActivity,
                        DrugSpecPopupView(
                            this@ChineseMedicineMallQuickActivity,
                            this@ChineseMedicineMallQuickActivity,
                            drug,
                            false
                        )
                    )
                }

                val specBlock = { it: Drug ->
                    specJob?.cancel()
                    specJob = launch {
                        // A pocket entry with no goods id requests the SKU with an empty string.
                        val drug = GoodsApi.getGoodsSku(it.goodsSku?.goods?.id ?: "").await()
                        // Carries the tapped pocket entry's id over to the freshly fetched SKU
                        // drug before the spec popup shows it.
                        drug.itemId = it.id
                        showDrugSpec(drug)
                    }
                }
                val confirmBlock: () -> Unit = {
                    if (type == "add") {
                        launch {
                            // The reload runs in this coroutine, while finish below is called at
                            // once without waiting for it.
                            pocket = DoctorPocketApi.getPocketList(GetPocketListShopType.CHINESE_MEDICINE_MALL).await()
                            LiveEventBusHelper.postEvent("2030",
                                pocket
                            )
                        }
                        finish()

                    } else {
                        QuickDrugOrderDetailsActivity.addChineseMedicineMall()

                    }


                }
                // Tags each pocket Drug in place with the ADDED_DRUG item type so DrugsAdapter
                // treats it as an added row; the list holds the same objects.
                val list: List<Drug>? = pocket.doctorPocketList?.map {
                    it.itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue
                    return@map it
                }
                // A null or empty pocket list shows a toast instead of the popup.
                if ((list?.size ?: 0) > 0) {
                    addedDrugPopupView = AddedDrugPopupView(
                        this,
                        this,
                        list,
                        confirmBlock,
                        specBlock
                    )
                    PopupViewHelper.show(
                        this, addedDrugPopupView!!
                    )
                } else {
                    ToastUtils.showLong("请添加产品")
                }

            }
        }
    }

    /**
     * Steps run in order: load the pocket, set the labels, refresh the popup, then attach the
     * fragment. With num 0 the quantity badge is hidden; with num 3 it shows "3".
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        pocket = DoctorPocketApi.getPocketList(GetPocketListShopType.CHINESE_MEDICINE_MALL).await()
        mTvChineseMedicineMallQuickQuantity.text = pocket.num.toString()
        mTvChineseMedicineMallQuickQuantity.visibility =
            if (pocket.num == 0) View.GONE else View.VISIBLE
        mTvChineseMedicineMallQuickSeveral.text = pocket.count.zeroToString("共：", "种产品")
        val doctorPocketList: List<Drug>? = pocket.doctorPocketList?.map {
            it.itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue
            return@map it
        }
        addedDrugPopupView?.drugsAdapter?.setList(doctorPocketList)
        if (!drugMallFragment.isAdded) {
            FragmentUtils.replace(
                supportFragmentManager,
                drugMallFragment,
                R.id.mFlChineseMedicineMallQuickContainer
            )
        }
    }
}
