/*
 * A screen for building a new quick drug order from the doctor's pocket list. getAwaitBlock loads
 * the pocket and fills the list and the prescription text. The "2030" event merges drugs sent back
 * from a catalogue screen, and the "2020" event applies a spec pick to the tapped row. Row taps
 * either open the spec popup or delete the row. Save checks four text fields and the item list,
 * then posts the request. The pocket's list and the adapter's data hold the same Drug objects in
 * the same order, and refreshDrugName rebuilds the prescription text from the pocket.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.melbelia.inquiry.doctor.api.DoctorPocketApi
import com.melbelia.inquiry.doctor.api.GoodsApi
import com.melbelia.inquiry.doctor.api.QuickMedicineListApi
import com.melbelia.inquiry.doctor.api.request.GetPocketListShopType
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListAdd
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Pocket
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
import com.noober.background.view.BLTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import timber.log.Timber

/**
 * getPocketListShopType sets the title label, picks which catalogue the add button opens and
 * chooses which pocket list getAwaitBlock loads.
 */
abstract class QuickDrugOrderDetailsAddActivity : QuickDrugOrderDetailsActivity(),
    IQuickDrugOrderDetailsAdd {
    private lateinit var tvAdd: TextView

    /**
     * Set only in onItemChildClick, so the "2020" handler expects a row to have been tapped first.
     */
    private lateinit var drug: Drug
    /**
     * One request object is reused, and each save overwrites its fields before sending.
     */
    private var addQuickDrugOrder = QuickMedicineListAdd()


    /**
     * pocketDrugList holds the incoming drugs from a "2030" event, drugList the current ones, and
     * tempDrugList the incoming drugs that matched no current entry.
     */
    var pocketDrugList: MutableList<Drug> = mutableListOf()
    var tempDrugList: MutableList<Drug> = mutableListOf()
    var drugList: MutableList<Drug> = mutableListOf()

    /**
     * Stays an empty Pocket until getAwaitBlock replaces it; the prescription text and the saved
     * items are both read from it.
     */
    private var pocket: Pocket = Pocket()

    private var currentPosition: Int = 0


    /**
     * Holds either the spec fetch or the save request. A new tap or save cancels whichever one is
     * still pending, so only the latest runs.
     */
    private var addJob: Job? = null

    override val bindLayout: Int get() = super<IQuickDrugOrderDetailsAdd>.bindLayout

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Only these two child views are delivered to onItemChildClick.
        drugsAdapter.addChildClickViewIds(R.id.mTvDrugInfo, R.id.ivDelete)
        tvAdd = ViewFactoryHelper.generateAddTextView(this)
        mLlTitleRight.addView(tvAdd)
        if (getPocketListShopType == GetPocketListShopType.CHINESE_MEDICINE_MALL) {
            findViewById<TextView>(R.id.mTvQuickDrugOrderDetailsType).text = "药膳房"
        }
        findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsTakingMethod).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the typed length against the 50 limit after each edit, for example
                // "12/50".
                findViewById<TextView>(R.id.tvMethodNumber).text = "${s?.length}/50"
            }
        })
        findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsMedicalAdvice).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tvAdviceNumber).text = "${s?.length}/50"
            }
        })
        // Both the add button and save go through onDebouchingClick.
        applyDebouchingClickListener(debouchingClick, tvAdd, findViewById<BLTextView>(R.id.tvSave))
    }

    override fun initEventBus() {
        LiveEventBus.get("2030", Pocket::class.java)
            .observe(this, Observer { event ->
                tempDrugList.clear()
                // Incoming drugs are tagged with the quick-order item type so the adapter draws
                // them with that layout.
                pocketDrugList = event.doctorPocketList?.map { drug ->
                    drug.itemType = DrugsAdapter.ItemType.QUICK_DRUG_ORDER_DETAILS.intValue
                    drug
                }!!.toMutableList()
                Timber.e("pocketDrugList的大小%s", pocketDrugList.size.toString())

                // Holds the same Drug objects the adapter shows, so adding to specs.num below
                // changes the visible rows in place.
                drugList = pocket.doctorPocketList?.map { drug ->
                    drug.itemType = DrugsAdapter.ItemType.QUICK_DRUG_ORDER_DETAILS.intValue
                    drug
                }!!.toMutableList()
                Timber.e("drugList的大小%s", drugList.size.toString())


                //对新的进来数据进行迭代 意思是，来一个对比一次
                //两个列表将最后需要添加的搞出来，其余的进行数量叠加然后刷新
                for (it in pocketDrugList) {
                    // A match needs both the goods id and the sku id to be equal. Example: current
                    // [A/sku1 num 2] and incoming [A/sku1 num 3, B/sku2 num 1] makes A num 5, and
                    // only B goes to tempDrugList.
                    var flag = false
                    if(drugList.isNotEmpty()){
                        for (specs in drugList) {
                            if (it.goodsSku?.goods?.id == specs.goodsSku?.goods?.id
                                && it.goodsSku?.id == specs.goodsSku?.id
                            ) {
                                specs.num = it.num + specs.num
                                flag = true
                            }
                        }
                        if (!flag) {
                            //当旧数据中没有新数据 则直接添加到列表中
                            tempDrugList.add(it)
                        }
                    } else {
                        tempDrugList.add(it)
                    }

                }
                Timber.e("tempDrugList的大小%s", tempDrugList.size.toString())
                // Only unmatched drugs are appended; the full redraw also shows the merged counts.
                drugsAdapter.addData(tempDrugList)
                drugsAdapter.notifyDataSetChanged()
                // Appending to both lists in the same order keeps pocket positions and adapter
                // positions aligned, which the delete branch depends on.
                drugList.addAll(tempDrugList)
                // The pocket takes the merged list so the prescription text and the saved items
                // include the new drugs.
                pocket = pocket.copy(doctorPocketList = drugList)
                refreshDrugName()
            })
        // The spec popup's pick goes into the tapped entry (drug, at currentPosition), the same
        // object the pocket holds, so the 健康方案 and the saved order read it.
        LiveEventBus.get("2020", Pocket::class.java)
            .observe(this, Observer {
                drug.num = it.num
                drug.goodsSku?.skuInfo = it.unit
                drug.goodsSku?.id = it.goodsSkuId
                drugsAdapter.notifyItemChanged(currentPosition)
                refreshDrugName()
            })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The tapped entry and its index are kept for the "2020" handler.
        drug = drugsAdapter.data[position]
        currentPosition = position
        if (view.id == R.id.mTvDrugInfo) {
            Timber.e("规格11%s", "11")
            // Cancelling first stops two fast taps from opening two popups.
            addJob?.cancel()
            addJob = launch {
                //获取列表数据并且展示框框
                val id = drug.goodsSku?.goods?.id ?: ""
                val detailDrug = GoodsApi.getGoodsSku(id).await()
                //将得到的数据放到 展示框框中
                PopupViewHelper.show(this@QuickDrugOrderDetailsAddActivity, DrugSpecSelectPopupView(
                    this@QuickDrugOrderDetailsAddActivity,
                    this@QuickDrugOrderDetailsAddActivity,
                    detailDrug
                ))
            }
        } else if (view.id == R.id.ivDelete) {
            Timber.e("删除11%s", "11")
            // Removes by the same index from a copy of the pocket list, which is correct only
            // while pocket and adapter keep the same order.
            pocket = pocket.copy(doctorPocketList = pocket.doctorPocketList?.toMutableList()?.apply { removeAt(position) })
            drugsAdapter.removeAt(currentPosition)
            Timber.e("删除产品%s", position.toString())
            //删除后需要刷新数量和商品名称集合
            refreshDrugName()
        }
    }

    private fun refreshDrugName() {
        // Each entry becomes "name*num", for example a drug named X with num 2 gives "X*2", and
        // getSpliceTon joins them. A missing name leaves only "*2", and a null list clears the
        // field.
        findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsPrescription).setText(pocket.doctorPocketList?.map {
            "${it.goodsSku?.goods?.name ?: ""}*${it.num}"
        }?.getSpliceTon() ?: "")
    }

    override fun onDebouchingClick(view: View) {
        if (view == tvAdd) {
            Timber.e("点击添加事件")
            // Each branch opens a catalogue screen and closes this one.
            if (getPocketListShopType == GetPocketListShopType.ONLINE_SHOPPING_MALL) {
                OnlineShoppingMallQuickActivity.start("new", "")
                finish()
            } else if (getPocketListShopType == GetPocketListShopType.CHINESE_MEDICINE_MALL) {
                ChineseMedicineMallQuickActivity.start()
                finish()
            } else {
                launch {
                    //获取自己绑定的药房
                    val myClinicsList = ClinicsApi.myClinicsList.await()
                    // With no clinics, binding opens. With exactly one, its pharmacy opens
                    // directly. With several, a bottom list of names appears, and the chosen index
                    // maps back to that clinic's id.
                    if (myClinicsList.isEmpty()) {
                        //未绑定药房,则进行绑定
                        BindingClinicActivity.start()
                    } else if (myClinicsList.size == 1) {
                        PreparationPharmacyQuickActivity.start(myClinicsList[0].id)
                    } else {
                        val ppw = XPopup.Builder(this@QuickDrugOrderDetailsAddActivity)
                            .asBottomList(null, myClinicsList.map {
                                it.name
                            }.toTypedArray())
                        { position, _ ->
                            PreparationPharmacyQuickActivity.start(myClinicsList[position].id)
                        }
                        PopupViewHelper.show(ppw.context, ppw)
                    }
                }
                // finish runs right after the launch call, without waiting for the clinic request.
                finish()
            }

        } else if (view == findViewById<BLTextView>(R.id.tvSave)) {
            // A pending spec fetch is cancelled so its popup cannot open during the save.
            addJob?.cancel()
            // Checks run in order (name, prescription, directions, advice, items), and the first
            // empty one shows its toast and stops the save. The prescription field can be edited,
            // so its typed text is saved as is.
            addQuickDrugOrder.name =
                (findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsOrderName).text ?: "").toString()
            if (addQuickDrugOrder.name.isNullOrEmpty()) {
                showShortToast("请输入方单名称")
                return
            }
            addQuickDrugOrder.prescription =
                (findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsPrescription).text ?: "").toString()
            if (addQuickDrugOrder.prescription.isNullOrEmpty()) {
                showShortToast("请输入健康方案")
                return
            }
            addQuickDrugOrder.directions =
                (findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsTakingMethod).text ?: "").toString()
            if (addQuickDrugOrder.directions.isNullOrEmpty()) {
                showShortToast("请输入使用方法")
                return
            }
            addQuickDrugOrder.medicalAdvice =
                (findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsMedicalAdvice).text ?: "").toString()
            if (addQuickDrugOrder.medicalAdvice.isNullOrEmpty()) {
                showShortToast("请输入专家意见")
                return
            }
            addQuickDrugOrder.quickMedicineItems =
                pocket.getQuickMedicineListAddQuickMedicineItems()
            if (addQuickDrugOrder.quickMedicineItems.isNullOrEmpty()) {
                showShortToast("方单不能没有产品哦！")
                return
            }
            addQuickDrugOrder.type = quickMedicineListAddType.intValue
            // Only after the request succeeds does the screen toast, post the "9384" event with
            // aTag and close.
            addJob = launch {
                QuickMedicineListApi.add(addQuickDrugOrder).await()
                showShortToast("添加成功")
                LiveEventBusHelper.postEvent("9384", aTag)
                finish()
            }
        }
    }

    /**
     * First load replaces the pocket, fills the adapter with the pocket's own Drug objects and
     * sets the prescription text from the pocket.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            pocket = DoctorPocketApi.getPocketList(getPocketListShopType).await()
            drugsAdapter.setList(pocket.doctorPocketList?.map { drug ->
                drug.itemType =
                    DrugsAdapter.ItemType.QUICK_DRUG_ORDER_DETAILS.intValue
                drug
            })
            findViewById<EditText>(R.id.mEtQuickDrugOrderDetailsPrescription).setText(pocket.getQuickDrugOrderDetailsPrescription())
        }

}
