/*
 * Lets a doctor review the products prepared for one patient and push them as a prescription. The
 * patient User travels in the launch bundle (start writes it, initData reads it). getAwaitBlock
 * loads the rows from the doctor's pocket list when pushOrderId is empty, or from a quick medicine
 * order otherwise. It fills both the adapter and pushProduct.goodsList, and later deletes and spec
 * changes edit both lists at the same position. Tapping the push view first checks the doctor's
 * profile permission, then waits for pending deletes before sending pushProduct.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.DoctorPocketApi
import com.melbelia.inquiry.doctor.api.GoodsApi
import com.melbelia.inquiry.doctor.api.NormalPrescriptionApi
import com.melbelia.inquiry.doctor.api.QuickMedicineListApi
import com.melbelia.inquiry.doctor.api.SystemParamApi
import com.melbelia.inquiry.doctor.api.request.PushProduct
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.melbelia.inquiry.doctor.util.ViewFactoryHelper
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecSelectPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.value.booleanValue
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_push_product.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 推送产品
 */
class PushProductActivity : CoroutineBaseTitleActivity<Unit>(), OnItemChildClickListener {

    /**
     * Read from the system parameters in getAwaitBlock. When false, the follow-up row is hidden
     * and the second tab is selected.
     */
    private var canReConsult = false

    private lateinit var drugsAdapter: DrugsAdapter

    private var user: User = User()

    /**
     * Each job field holds the latest coroutine of its kind. checkJob, job and specJob are
     * cancelled before a relaunch, while deleteJob is chained so that no delete is dropped.
     */
    private var checkJob: Job? = null
    var job: Job? = null
    private var deleteJob: Job? = null
    private var specJob: Job? = null

    /**
     * Request body for the push. appUser.id comes from initData, isPushRetreatPrice from the
     * follow-up tab, and goodsList from the load and later edits.
     */
    var pushProduct = PushProduct()

    private var quickDrugOrder: QuickDrugOrder = QuickDrugOrder()

    /**
     * drug and currentPosition are set on every child click and read by the Pocket event handler.
     * That handler needs a click to have happened first, because drug is lateinit.
     */
    private lateinit var drug: Drug
    private var currentPosition: Int = 0

    private lateinit var mTvPush: TextView

    override fun bindTitle() = "推送产品"

    override fun initData(extras: Bundle?) {
        // If the bundle has no user, the default User() stays and appUser.id is left unchanged.
        extras?.getParcelable<User>(USER)?.let {
            pushProduct.appUser.id = it.id
            user = it
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvPush = ViewFactoryHelper.generatePushTextView(this)
        mLlTitleRight.addView(mTvPush)
        imageLoader.with {
            url = user.avatar
            placeholder = R.color.defaultAvatar
        }.into(mCivPushProductPatientAvatar)
        mTvPushProductPatientInfo.text =
            listOf(user.name, user.gender.apiGender, "${user.birthday.apiAge}岁").getSplicePoint()
        mDtlPushProductPatientFollowUp.configTabLayoutConfig {
            // The flag comes from the selected index plus one, so tab 0 gives 1 and tab 1 gives 2
            // before the booleanValue conversion.
            onSelectViewChange = { _, _, _, _ ->
                pushProduct.isPushRetreatPrice =
                    (mDtlPushProductPatientFollowUp.currentItemIndex + 1).booleanValue
            }
        }
        // Starts on the first tab. getAwaitBlock switches to the second tab when re-consult is
        // off.
        mDtlPushProductPatientFollowUp.setCurrentItem(0)

        drugsAdapter = DrugsAdapter().also {
            it.setOnItemChildClickListener(this)
            // Only these two child views are routed to onItemChildClick.
            it.addChildClickViewIds(R.id.ivNormalItemDeleteItem, R.id.btnPharmacySelectSpec)
        }
        mRvPushProductDrug.apply {
            layoutManager = LinearLayoutManager(this@PushProductActivity)
            adapter = drugsAdapter
        }
        applyDebouchingClickListener(debouchingClick, mTvPush)
    }

    override fun initEventBus() {
        // Any payload on this event is ignored. It only triggers againDoBusiness.
        LiveEventBus.get("9367", Any::class.java).observe(this, Observer { againDoBusiness() })
        // Applies a Pocket result to the row at currentPosition. For example, after a spec click
        // on row 2, goodsList[2] takes the new num and sku id. The same drug is then removed and
        // reinserted at index 2 with the updated num, skuInfo and sku id, so the row shows the new
        // values.
        LiveEventBus.get("2020", Pocket::class.java).observe(this, Observer {
            // The list is copied into a mutable list, edited and assigned back. A null goodsList
            // stays null.
            pushProduct.goodsList = pushProduct.goodsList?.toMutableList()?.apply {
                get(currentPosition)?.num = it.num
                get(currentPosition)?.goodsSku?.id = it.goodsSkuId
            }

            drugsAdapter.remove(drug)
            drug.num=it.num
            drug.goodsSku?.skuInfo=it.unit
            drug.goodsSku?.id=it.goodsSkuId

            drugsAdapter.addData(currentPosition, drug)
        })
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvPush -> {
                checkDoctorCertificationStatus {
                    job?.cancel()
                    job = launch {
                        // A pending delete finishes its reload first, so the pushed list is current.
                        deleteJob?.join()
                        // This check runs after the join, so it sees goodsList as reloaded by the
                        // last delete.
                        if (pushProduct.goodsList.isNullOrEmpty()) {
                            showShortToast("推送产品不能为空")
                            return@launch
                        }
                        NormalPrescriptionApi.pushPrescription(pushProduct).await()
                        LiveEventBusHelper.postEvent("9372")
                        showShortToast("推送产品成功")
                        finish()
                    }
                }
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Recorded before branching because the delete branch and the later Pocket event both use
        // them.
        drug = drugsAdapter.data[position]
        currentPosition = position
        when (view.id) {
            //删除推送药品
            R.id.ivNormalItemDeleteItem -> {
                //快速开方删除药品
                if (user.pushOrderId != "") {
                    // Removes by the same index as the adapter row. This only works while
                    // goodsList and the adapter data stay aligned position for position.
                    pushProduct.goodsList = pushProduct.goodsList?.toMutableList()
                        ?.apply { removeAt(position) }
                    drugsAdapter.remove(drug)
                    Log.e("删除产品", position.toString())
                } else {
                    // Without a pushOrderId, the item is removed on the server and goodsList is
                    // reloaded from the pocket list rather than edited locally. Deletes run one after
                    // another, so a push waits for all of them.
                    val deleted = drug
                    // The new delete captures the previous job and joins it. Two quick taps
                    // therefore run remove and reload twice in order, and the second reload
                    // decides goodsList.
                    val previousDelete = deleteJob
                    deleteJob = launch {
                        previousDelete?.join()
                        DoctorPocketApi.remove(deleted.id).await()
                        drugsAdapter.remove(deleted)
                        //普通开方推送商品列表
                        pushProduct.goodsList = DoctorPocketApi.getPocketList().await().getPushProductGoodsList()
                        LiveEventBusHelper.postEvent("9368")
                    }

                }
            }
            R.id.btnPharmacySelectSpec -> {
                // Cancelling the earlier lookup keeps repeated taps from opening several popups.
                specJob?.cancel()
                specJob = launch {
                    val goodsSkuResult = GoodsApi.getGoodsSku(drug.goodsSku?.goods?.id ?: "").await()

                    PopupViewHelper.show(
                        this@PushProductActivity,
                        DrugSpecSelectPopupView(this@PushProductActivity, this@PushProductActivity, goodsSkuResult)
                    )
                }
            }
        }
    }

    /**
     * Fetches the re-consult parameter first and then the product list. pushOrderId decides which
     * source fills the adapter and goodsList.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            canReConsult = SystemParamApi.getCanReConsult().await().canReConsult
            mFlPushProductPatientFollowUp.visibility = if (canReConsult) View.VISIBLE else View.GONE
            if (!canReConsult) mDtlPushProductPatientFollowUp.setCurrentItem(1)

            //添加item类型
            if (user.pushOrderId == "") {
                //普通开方推送商品列表
                val pocket = DoctorPocketApi.getPocketList().await()
                // Every item is given the same item type, so pocket rows use the same layout as
                // quick order rows.
                drugsAdapter.setList(
                    pocket.getPushProductDrugList()?.map {
                        it.itemType = DrugsAdapter.ItemType.QUICK_DRUG_ORDER_DETAILS.intValue
                        it
                    })
                //普通开方推送商品
                pushProduct.goodsList = pocket.getPushProductGoodsList()

            } else {
                //快速开方推送药品列表
                quickDrugOrder = QuickMedicineListApi.getQuickMedicineItem(user.pushOrderId).await()
                // Same mapping as the pocket branch, applied to the quick order's items.
                drugsAdapter.setList(
                    quickDrugOrder.quickMedicineItems?.map {
                        it.itemType = DrugsAdapter.ItemType.QUICK_DRUG_ORDER_DETAILS.intValue
                        it
                    })
                //快速开方推送商品列表
                pushProduct.goodsList = quickDrugOrder.pushProductGoodsList
            }
        }

    /**
     * Runs block only when the profile allows pushing prescription drugs. Otherwise it shows a
     * confirm popup whose action does nothing. Because any earlier check is cancelled first, rapid
     * taps run block at most once, for the latest check.
     */
    private fun checkDoctorCertificationStatus(block: () -> Unit) {
        checkJob?.cancel()
        checkJob = launch {
            DoctorApi.getProfile().await().let {
                if (it.canPushPrescriptionDrug) {
                    block()
                } else {
                    PopupViewHelper.showConfirmPopupView(this@PushProductActivity, "您没有权限推送处方药") {}
                }
            }
        }
    }

    companion object {

        private const val USER = "user"

        /**
         * Puts the user under the USER key that initData reads, then starts this activity.
         */
        fun start(user: User) {
            val bundle = Bundle()
            bundle.putParcelable(USER, user)
            ActivityUtils.startActivity(bundle, PushProductActivity::class.java)
        }
    }

    override fun bindLayout() = R.layout.activity_push_product
}
