/*
 * Edits an existing quick drug order. The order is fetched by the id passed in the extras; its
 * name, prescription, directions and advice fill the form, and its items go into drugsAdapter. A
 * tap on a row deletes that item or opens a SKU popup. Two LiveEventBus channels bring back drugs
 * to add ("2030", merged into the list) and spec changes ("2020", applied to the row tapped last).
 * Each edit changes quickDrugOrder.quickMedicineItems along with the adapter and then rewrites the
 * prescription text from it, and the save sends data read from quickDrugOrder.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.melbelia.inquiry.doctor.api.GoodsApi
import com.melbelia.inquiry.doctor.api.QuickMedicineListApi
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListUpdate
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.business.mine.BindingClinicActivity
import com.melbelia.inquiry.doctor.business.pharmacy.ChineseMedicineMallQuickActivity
import com.melbelia.inquiry.doctor.business.pharmacy.OnlineShoppingMallQuickActivity
import com.melbelia.inquiry.doctor.business.pharmacy.PreparationPharmacyQuickActivity
import com.melbelia.inquiry.doctor.util.ViewFactoryHelper
import com.melbelia.inquiry.doctor.view.ppw.DrugSpecSelectPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.getSpliceTon
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.noober.background.view.BLTextView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import timber.log.Timber

/**
 * Abstract; the save sends quickMedicineListUpdateType as the update's type, and the layout comes
 * from IQuickDrugOrderDetailsEdit.
 */
abstract class QuickDrugOrderDetailsEditActivity : QuickDrugOrderDetailsActivity(),
    IQuickDrugOrderDetailsEdit {

    /**
     * Order id from the "id" extra, used to fetch the order, to start the online mall in add mode
     * and to save. It stays empty when the extra is absent.
     */
    var id = ""
    /**
     * Store code from the "TYPE" extra: "0", "1" and "2" pick both the label and the store the add
     * button opens, and any other value does neither.
     */
    var type = ""
    /**
     * drug and currentPosition hold the row last tapped in onItemChildClick, and the "2020"
     * observer writes into that row, so a spec change relies on an earlier tap; reading drug
     * before any tap throws because it is lateinit.
     */
    private lateinit var drug: Drug
    private var currentPosition: Int = 0
    private lateinit var mTvAdd: TextView
    /**
     * job and updateJob are cancelled before each relaunch, so repeated taps leave only the latest
     * SKU fetch or save running.
     */
    private var job: Job? = null
    private var updateJob: Job? = null

    /**
     * Items of the loaded order, built in getAwaitBlock and rebuilt from quickDrugOrder on each
     * "2030" event.
     */
    var drugList: MutableList<Drug> = arrayListOf()
    /**
     * One request object is reused across saves; each save overwrites every field it sends before
     * launching.
     */
    private var quickMedicineListUpdate = QuickMedicineListUpdate()

    var pocketDrugList: MutableList<Drug> = arrayListOf()
    /**
     * Pocket drugs that match no existing item; cleared at the start of each "2030" event.
     */
    var tempDrugList:MutableList<Drug> = mutableListOf()
    /**
     * Working copy of the order. Deletes, spec changes and pocket merges edit its
     * quickMedicineItems, and refreshDrugName and the save read from it.
     */
    private var quickDrugOrder = QuickDrugOrder()

    /**
     * Copies the two extras; a missing extra leaves its field at the empty default.
     */
    override fun initData(extras: Bundle?) {
        super.initData(extras)
        if (extras != null) {
            extras.getString("id")?.let {
                id = it
            }
            extras.getString("TYPE")?.let {
                type = it
            }
            Timber.e("快速药单id 是什么: %s", "$id")
            Timber.e("快速药单type 是什么: %s", type)

        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Registers the delete and spec views of each row so their taps reach onItemChildClick.
        drugsAdapter.addChildClickViewIds(R.id.mTvGoodSpecDelItemDrugsAdapter, R.id.mTvChooseSpecItemDrugsAdapter)
        mTvAdd = ViewFactoryHelper.generateAddTextView(this)
        mLlTitleRight.addView(mTvAdd)
        Timber.e("快速药单type 是什么: %s", type + "ll")

        // Types other than "0", "1" and "2" leave the layout's own text in place.
        when (type) {
            "0" -> findViewById<TextView>(R.id.mTvQuickDrugOrderDetailsType).text ="在线商城"
            "1" ->findViewById<TextView>(R.id.mTvQuickDrugOrderDetailsType).text ="药膳房"
            "2" ->findViewById<TextView>(R.id.mTvQuickDrugOrderDetailsType).text ="入驻机构"
        }
        // Shows a count such as "12/50" on every change; setText in getAwaitBlock also fires it,
        // so the counter matches the loaded text.
        findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsTakingMethod).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    findViewById<TextView>(R.id.tvMethodNumberEdit).text = "${s?.length}/50"
                }

                override fun afterTextChanged(s: Editable?) {}
            })

        // Same live counter for the advice field.
        findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsMedicalAdvice).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    findViewById<TextView>(R.id.tvAdviceNumberEdit).text = "${s?.length}/50"
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        // Both the add button and the save button are handled in onDebouchingClick.
        applyDebouchingClickListener(debouchingClick,
            mTvAdd,
            findViewById<BLTextView>(R.id.mTvQuickDrugOrderDetailsSave))
    }


    /**
     * Fetches the order by id and fills the form. Every item gets the QUICK_DRUG_ORDER_DETAILS
     * item type before reaching the adapter, and the !! throws if the order has no item list.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        quickDrugOrder = QuickMedicineListApi.getQuickMedicineItem(id).await()
        findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsOrderName).setText(quickDrugOrder.name)
        findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsPrescription).setText(quickDrugOrder.prescription)
        findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsTakingMethod).setText(quickDrugOrder.directions)
        findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsMedicalAdvice).setText(quickDrugOrder.medicalAdvice)

        drugList = quickDrugOrder.quickMedicineItems?.map { item ->
            item.itemType = DrugsAdapter.ItemType.QUICK_DRUG_ORDER_DETAILS.intValue
            // map returns the same Drug objects, so drugList, the adapter data and
            // quickDrugOrder.quickMedicineItems share them; changing one Drug's num shows in all
            // three.
            item
        }!!.toMutableList()
        Timber.e("加载时的size %s", "${drugList.size}")

        drugsAdapter.setList(drugList)
    }

    /**
     * Saves the tapped row first, because the spec reply arrives later on "2020" and reads it.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        drug = drugsAdapter.data[position]
        currentPosition = position
        Timber.e("当前position %s", position.toString())
        when (view.id) {
            R.id.mTvGoodSpecDelItemDrugsAdapter -> {
                Timber.e("进入删除%s", currentPosition.toString())
                // Both the order items and the adapter are shortened at position, then the
                // prescription text is rebuilt.
                val list = quickDrugOrder.quickMedicineItems?.toMutableList()

                list?.removeAt(position)
                quickDrugOrder.quickMedicineItems = list
                Timber.e("list的长度：%s", list?.size.toString())

                Timber.e("quickDrugOrder的长度：%s", quickDrugOrder.quickMedicineItems?.size.toString())
                drugsAdapter.removeAt(currentPosition)
                Timber.e("删除产品%s", position.toString())
                refreshDrugName()
            }
            R.id.mTvChooseSpecItemDrugsAdapter -> {
                Timber.e("规格11 %s", "22")
                // Cancelling first drops a fetch still running from an earlier tap before a new
                // popup is shown.
                job?.cancel()
                job = launch {
                    val goodsSkuList =
                        GoodsApi.getGoodsSku(drug.goodsSku?.goods?.id ?: "").await()
                    PopupViewHelper.show(this@QuickDrugOrderDetailsEditActivity,
                        DrugSpecSelectPopupView(this@QuickDrugOrderDetailsEditActivity,
                            this@QuickDrugOrderDetailsEditActivity, goodsSkuList))
                }
            }
        }

    }

    /**
     * Both observers are tied to this activity's lifecycle through observe(this).
     */
    override fun initEventBus() {

        // A Pocket on "2030" carries drugs to add; the !! throws if its list is null.
        LiveEventBus.get("2030", Pocket::class.java)
            .observe(this) { pocket ->
                pocketDrugList = pocket.doctorPocketList?.map { item ->
                    item.itemType = DrugsAdapter.ItemType.QUICK_DRUG_ORDER_DETAILS.intValue
                    item
                }!!.toMutableList()

                Timber.e("pocketDrugList的大小%s", pocketDrugList.size.toString())

                // drugList is rebuilt from quickDrugOrder so the merge sees deletes and spec
                // changes made since load.
                drugList = quickDrugOrder.quickMedicineItems?.map { item ->
                    item.itemType = DrugsAdapter.ItemType.QUICK_DRUG_ORDER_DETAILS.intValue
                    item
                }!!.toMutableList()

                Timber.e("drugList的大小%s", drugList.size.toString())
                tempDrugList.clear()
                // 与已有药品同商品同规格的合并数量，其余放入待添加列表
                pocketDrugList.forEachIndexed { _, drug ->
                    var isTakeName = false
                    // Example: an existing item with goods A, SKU 1 and num 2, plus a pocket drug
                    // with A, SKU 1 and num 3, leaves one item with num 5. A pocket drug with SKU
                    // 2 goes to tempDrugList. Two matching pocket drugs are each added to the
                    // existing item, not to each other.
                    if (drugList.isNotEmpty()) {
                        drugList.forEachIndexed { _, drug2 ->
                            if (drug.goodsSku?.goods?.id == drug2.goodsSku?.goods?.id
                                && drug.goodsSku?.id == drug2.goodsSku?.id
                            ) {
                                isTakeName = true
                                drug2.num = drug2.num + drug.num
                            }
                        }
                        if (!isTakeName) {
                            tempDrugList.add(drug)
                        }
                    } else {
                        // With no existing items, every pocket drug is new.
                        tempDrugList.add(drug)

                    }
                }
                Timber.e("tempDrugList的大小%s", tempDrugList.size.toString())
                // Merged counts changed Drug objects already in the adapter, so
                // notifyDataSetChanged redraws those rows as well as the appended ones.
                drugsAdapter.addData(tempDrugList)
                drugsAdapter.notifyDataSetChanged()
                drugList.addAll(tempDrugList)
                // quickDrugOrder now holds the merged list, which refreshDrugName and the save
                // read.
                quickDrugOrder.quickMedicineItems = drugList
                refreshDrugName()
            }



        //更改规格
        LiveEventBus.get("2020", Pocket::class.java)
            .observe(this) {
                //先修改规格

                val list = quickDrugOrder.quickMedicineItems?.toMutableList()
                // Writes the new num and SKU id into the order item at currentPosition.
                list?.get(currentPosition)?.num = it.num
                list?.get(currentPosition)?.goodsSku?.id = it.goodsSkuId
                quickDrugOrder.quickMedicineItems = list
                //后修改数量
                drugsAdapter.remove(drug)

                drug.num = it.num
                drug.goodsSku?.skuInfo = it.unit
                drug.goodsSku?.id=it.goodsSkuId

                // Removing, updating and re-adding at currentPosition keeps the row in place and
                // redraws it with the new num and skuInfo.
                drugsAdapter.addData(currentPosition, drug)
                refreshDrugName()

            }


    }

    /**
     * Rebuilds the prescription from every order item as name*num joined by getSpliceTon; for
     * example goods X with num 2 gives "X*2", and a missing name gives "*2". A null item list
     * clears the field, and anything typed there is overwritten.
     */
    private fun refreshDrugName() {
        // 重新拼接药品名称与数量
        val takingMedicineThatDay = quickDrugOrder.quickMedicineItems?.map {
            "${it.goodsSku?.goods?.name ?: ""}*${it.num}"
        }?.getSpliceTon() ?: ""
        findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsPrescription).setText(takingMedicineThatDay)
    }


    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvAdd -> {
                Timber.e("快捷方单详情-点击右上角添加,新的药品")
                // Only type "0" passes the order id to the store it opens.
                when (type) {
                    "0" -> OnlineShoppingMallQuickActivity.start("add", id)
                    "1" -> ChineseMedicineMallQuickActivity.start("add")
                    "2" -> {
                        //获取关联诊所信息 继续判断
                        launch {
                            // The clinic count decides the route: none opens clinic binding, one
                            // opens the pharmacy with that clinic's id, and more shows a bottom
                            // list whose chosen index picks the clinic.
                            val list = ClinicsApi.myClinicsList.await()
                            if (list.isEmpty()) {
                                BindingClinicActivity.start()
                            } else {
                                if (list.size == 1) {
                                    PreparationPharmacyQuickActivity.start(true, list[0].id)
                                } else {
                                    val popup = XPopup.Builder(this@QuickDrugOrderDetailsEditActivity)
                                        .asBottomList(
                                            null, list.map { it.name }.toTypedArray(),
                                            OnSelectListener { position, _ ->
                                                PreparationPharmacyQuickActivity.start(true,
                                                    list[position].id)
                                            }
                                        )
                                    PopupViewHelper.show(popup.context, popup)
                                }
                            }
                        }
                    }
                }
            }

            findViewById<BLTextView>(R.id.mTvQuickDrugOrderDetailsSave) -> {
                // A save still running from an earlier tap is cancelled before this one.
                updateJob?.cancel()
                quickMedicineListUpdate.name =
                    findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsOrderName).text.toString()
                // Fields are checked in form order, and the first empty one shows a toast and
                // stops the save; text of only spaces passes because only emptiness is checked.
                if (quickMedicineListUpdate.name.isNullOrEmpty()) {
                    showShortToast("请输入方单名称")
                    return
                }
                quickMedicineListUpdate.prescription =
                    findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsPrescription).text.toString()
                if (quickMedicineListUpdate.prescription.isNullOrEmpty()) {
                    showShortToast("请输入健康方案")
                    return
                }
                quickMedicineListUpdate.directions =
                    findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsTakingMethod).text.toString()
                if (quickMedicineListUpdate.directions.isNullOrEmpty()) {
                    showShortToast("请输入使用方法")
                    return
                }
                quickMedicineListUpdate.medicalAdvice =
                    findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsMedicalAdvice).text.toString()
                if (quickMedicineListUpdate.medicalAdvice.isNullOrEmpty()) {
                    showShortToast("请输入专家意见")
                    return
                }
                quickMedicineListUpdate.id = id
                // The type sent comes from quickMedicineListUpdateType, not from the TYPE extra.
                quickMedicineListUpdate.type = quickMedicineListUpdateType.intValue

                // Items are read from quickDrugOrder, so an order emptied by deletes cannot be
                // saved.
                quickMedicineListUpdate.quickMedicineItems =
                    quickDrugOrder.quickMedicineListUpdateQuickMedicineItems
                if (quickMedicineListUpdate.quickMedicineItems.isNullOrEmpty()) {
                    showShortToast("方单不能没有产品哦！")
                    return
                }
                // After the update returns, event "9385" carries aTag and the order id and the
                // screen closes; if await throws, none of these steps run.
                updateJob = launch {
                    Timber.e("更新的size %s", quickMedicineListUpdate.quickMedicineItems!!.size.toString())
                    QuickMedicineListApi.update(quickMedicineListUpdate).await()
                    showShortToast("更新成功")
                    LiveEventBusHelper.postEvent("9385", Pair(aTag, id))
                    finish()
                }
            }
        }
    }

    /**
     * Uses IQuickDrugOrderDetailsEdit's bindLayout rather than the superclass's.
     */
    override val bindLayout: Int get() = super<IQuickDrugOrderDetailsEdit>.bindLayout


}
