/*
 * Runs a quick-order screen for the online mall, listing products in an embedded DrugMallFragment
 * and tracking the doctor's pocket of added products. getAwaitBlock loads the pocket, updates the
 * count badge and summary, refreshes any open added-drug popup, and attaches the fragment on its
 * first run only. Tapping the badge or the next-step button opens AddedDrugPopupView, whose
 * callbacks either load a product's SKU into a spec popup or confirm the order. The confirm path
 * depends on the mode that start writes into the shared type object before the activity launches.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.util.Log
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
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_online_shopping_mall_quick.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class OnlineShoppingMallQuickActivity : CoroutineBaseTitleActivity<Unit>() {
    private lateinit var drugMallFragment: DrugMallFragment
    private lateinit var mTvClassification: TextView
    private var pocket = Pocket()
    private var addedDrugPopupView: AddedDrugPopupView? = null

    /**
     * Holds the mode and id as static state that start writes before launching, so each instance
     * reads the last values written; confirmBlock acts only on "new" or "add", and any other mode
     * makes confirming do nothing.
     */
    object type {
        var type = ""
        var id = ""
    }

    /**
     * Shared by the SKU lookup and the "add" confirm, and each new launch cancels the previous
     * job, so only the latest request can finish.
     */
    var specJob: Job? = null

    override fun bindTitle(): CharSequence {
        return "在线商城"
    }

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The classification button is added hidden and becomes visible only when the matching
        // search event arrives.
        mTvClassification = this.generateClassificationTextView
        mTvClassification.visibility = View.GONE
        mLlTitleRight.addView(mTvClassification)
        drugMallFragment = DrugMallFragment.onlineShoppingMallQuickNewInstance()
        debouchingClick.applyDebouchingClickListener(
            mTvClassification,
            mTvOnlineShoppingMallQuickSearch,
            mTvOnlineShoppingMallQuickNextStep,
            mFlOnlineShoppingMallQuickQuantity
        )
    }

    override fun initEventBus() {
        // The search and classification controls appear only for events whose flag is
        // ONLINE_SHOPPING_MALL_QUICK, and events for other mall types are ignored.
        LiveEventBus.get("9364", Search::class.java).observe(this, Observer<Search> {
            if (it.drugMallFlagType == DrugMallFragment.Type.ONLINE_SHOPPING_MALL_QUICK) {
                mTvClassification.visibility = View.VISIBLE
                mFlOnlineShoppingMallQuickSearch.visibility = View.VISIBLE
            }
        })
        LiveEventBus.get("9367", Any::class.java).observe(this, Observer<Any> {
          againDoBusiness()
        })
        LiveEventBus.get("9368", Any::class.java).observe(this, Observer<Any> {
            againDoBusiness()
        })

        LiveEventBus.get("9384", Any::class.java).observe(this, Observer<Any> {
           finish()
        })
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {

            pocket = DoctorPocketApi.getPocketList(GetPocketListShopType.ONLINE_SHOPPING_MALL).await()
            mTvOnlineShoppingMallQuickQuantity.text = "${pocket.num}"
            // Shows the badge only when the count is non-zero: num 0 hides it, while num 3 shows
            // "3".
            mTvOnlineShoppingMallQuickQuantity.visibility = if (pocket.num != 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            mTvOnlineShoppingMallQuickSeveral.text = pocket.count.zeroToString("共：", "种产品")
            // apply changes the pocket items in place, tagging them as ADDED_DRUG rows; the popup
            // is refreshed only if it has already been created.
            addedDrugPopupView?.drugsAdapter?.setList(pocket.doctorPocketList?.map { it.apply { itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue} })
            // Without this check, each reload would replace the fragment again and rebuild its
            // state.
            if (!drugMallFragment.isAdded) {
                FragmentUtils.replace(
                    supportFragmentManager,
                    drugMallFragment,
                    R.id.mFlOnlineShoppingMallQuickContainer
                )
            }
        }
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvClassification -> {
                OnlineShoppingMallQuickCategoryActivity.start()
            }
            mTvOnlineShoppingMallQuickSearch -> {
                OnlineShoppingMallQuickSearchActivity.start()
            }
            // The badge and the next-step button open the same popup with the current pocket
            // items.
            mFlOnlineShoppingMallQuickQuantity, mTvOnlineShoppingMallQuickNextStep -> {
                fun showDrugSpec(drug: Drug) {
                    PopupViewHelper.show(
                        this@OnlineShoppingMallQuickActivity,
                        DrugSpecPopupView(this@OnlineShoppingMallQuickActivity, this@OnlineShoppingMallQuickActivity, drug, false)
                    )
                }
                // Looks up the SKU by goods id, using an empty id when goods is missing, and sets
                // itemId to the pocket item's id so the spec popup can link back to that entry.
                fun specBlock(drug: Drug) {
                    specJob?.cancel()
                    specJob = launch {
                        val sku = GoodsApi.getGoodsSku(drug.goodsSku?.goods?.id.orEmpty()).await()
                        sku.itemId = drug.id
                        Log.e("打印2：",sku.toString())
                        showDrugSpec(sku)
                    }
                }
                // In "new" mode this adds the order through QuickDrugOrderDetailsActivity. In
                // "add" mode it reloads the pocket, posts the result under "2030", and finishes
                // this screen.
                fun confirmBlock() {
                    when(type.type){
                        "new"->{
                            QuickDrugOrderDetailsActivity.
                            addOnlineShoppingMall()
                        }
                        "add"->{
                            specJob?.cancel()
                            specJob = launch {
                                val pocket = DoctorPocketApi.getPocketList(GetPocketListShopType.ONLINE_SHOPPING_MALL).await()
                                LiveEventBusHelper.postEvent("2030", pocket)
                            }
                            finish()
                        }
                    }

                }
                val drugList = pocket.doctorPocketList?.map { it.apply { itemType = DrugsAdapter.ItemType.ADDED_DRUG.intValue } }
                // A null list and an empty list both lead to the toast, so the popup never opens
                // without items.
                if (drugList.isNullOrEmpty().not()) {
                    // Kept in a field so that getAwaitBlock can update this popup's adapter when
                    // the pocket reloads.
                    addedDrugPopupView = AddedDrugPopupView(this, this, drugList.orEmpty(), ::confirmBlock, ::specBlock)
                    PopupViewHelper.show(this, addedDrugPopupView!!)
                } else {
                    ToastUtils.showLong("请添加产品")
                }
            }
        }
    }

    override fun bindLayout() = R.layout.activity_online_shopping_mall_quick

    companion object {
        /**
         * 启动页面
         */
        fun start(type1: String, id1: String) {
            // The mode and id are passed through the shared object rather than as intent extras,
            // and initData reads nothing from extras.
            type.type = type1
            type.id = id1

            ActivityUtils.startActivity(OnlineShoppingMallQuickActivity::class.java)
        }
    }
}
