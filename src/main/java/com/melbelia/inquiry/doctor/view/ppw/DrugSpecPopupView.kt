/*
 * Shows a bottom popup where the user picks one value in each specification group of a drug, sees
 * the matching SKU's price and stock, sets a quantity and submits it to the pocket. onCreate
 * preselects the first SKU, fills the header and inflates one chip list with its own SpecAdapter
 * per spec group. When a check completes the selection, the adapter's listener matches the checked
 * value ids against each SKU and updates the shared selectedSku and pocket. onClick reads that
 * state, validates it and runs the add or update request in the lifecycle owner's scope, and
 * dismissing the popup cancels that request.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorPocketApi
import com.melbelia.inquiry.doctor.api.request.UpdatePocket
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.api.response.Sku
import com.melbelia.inquiry.doctor.api.response.Spec
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.Checker
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.ToastHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.pt2px
import com.luwei.checkhelper.CheckHelper
import com.luwei.checkhelper.SingleCheckHelper
import com.lxj.xpopup.core.BottomPopupView
import com.noober.background.drawable.DrawableCreator
import kotlinx.android.synthetic.main.ppw_drug_spec.view.*
import kotlinx.coroutines.Job

class DrugSpecPopupView(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    val drug: Drug,
    private val isAdd: Boolean = true
) : BottomPopupView(context), View.OnClickListener {

    /**
     * One adapter per spec group, in specList order; checkSpec compares the number of groups with
     * a checked value against this list's size.
     */
    private var specAdapterList = mutableListOf<SpecAdapter>()
    /**
     * Starts as an empty Sku, becomes the first SKU in onCreate if there is one, and after each
     * complete selection becomes the matched SKU or an empty Sku when nothing matches.
     */
    var selectedSku: Sku = Sku()
    /**
     * Holds what confirm submits: num starts at 1, and the ids are filled in onCreate and again
     * after each SKU match.
     */
    var pocket: Pocket = Pocket(num = 1)
    /**
     * Kept so that a second confirm or a dismiss can cancel the running request.
     */
    private var addJob: Job? = null

    override fun getMaxHeight(): Int {
        // Caps the popup at 80% of the app screen height, e.g. 2000 px gives 1600 px.
        return (ScreenUtils.getAppScreenHeight() * 0.8f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        // With a null or empty SKU list, selectedSku stays the empty Sku.
        drug.goodsSkuList?.let { list ->
            if (list.isNotEmpty()) {
                selectedSku = list[0]
            }
        }
        // The header shows drug-level minimum prices here, but its stock line reads selectedSku.
        refreshDrugInfo(drug)
        pocket.goodsSkuId = selectedSku.id
        pocket.id = drug.id.toLong()
        pocket.itemId = drug.itemId

        drug.specList?.forEach {
            LayoutInflater.from(context).inflate(
                R.layout.layout_drug_spec,
                mLlDrugSpec,
                false
            ).apply {
                findViewById<TextView>(R.id.mTvDrugSpecSkuTitle).text = it.name
                val recyclerView = findViewById<RecyclerView>(R.id.mRvDrugSpecSku)
                recyclerView.layoutManager = FlexboxLayoutManager(this@DrugSpecPopupView.context)
                SpecAdapter(it.valueList.toMutableList()).let {adapter->
                    recyclerView.adapter = adapter
                    specAdapterList.add(adapter)
                }
                // Inserts a 12pt drawable between chips as spacing in the flexbox layout.
                val itemDecoration = FlexboxItemDecoration(this@DrugSpecPopupView.context)
                itemDecoration.setDrawable(
                    DrawableCreator.Builder()
                        .setSizeWidth(pt2px(12f))
                        .setSizeHeight(pt2px(12f))
                        .build()
                )
                recyclerView.addItemDecoration(itemDecoration)

            }.also { view -> mLlDrugSpec.addView(view) }
        }
        // Routes the confirm, minus and plus controls to onClick through a debounced listener.
        applyDebouchingClickListener(this, mTvDrugSpecQuantityConfirm, mViewDrugSpecQuantityLess, mViewDrugSpecQuantityPlus)
    }
    override fun onDismiss() {
        super.onDismiss()
        // Stops a pending request so it does not dismiss or post its event after the popup has
        // closed.
        addJob?.cancel()
    }

    override
    fun onClick(v: View?) {
        if (v == mTvDrugSpecQuantityConfirm) {
            //加入购物车
            var checkedSpec = false
            // checkSpec calls the block synchronously, so checkedSpec is set before the test
            // below.
            checkSpec { _, isAllChecked ->
                checkedSpec = isAllChecked
            }
            if (!checkedSpec) {
                ToastHelper.showShort("请先选择规格")
                return
            }
            if (pocket.num < 1) {
                ToastHelper.showShort("数量不能小于1")
                return
            }
            // Stock is checked only here; the plus button does not enforce it.
            if (pocket.num > selectedSku.stock) {
                ToastHelper.showShort("已超过库存数")
                return
            }
            // Cancels any earlier request so that only one submit runs at a time.
            addJob?.cancel()
            addJob = lifecycleOwner.launch {
                // The add path sends the whole pocket. The update path sends a new UpdatePocket
                // keyed by itemId that carries the chosen SKU id and quantity.
                if(isAdd) {
                    Log.e("123","312")
                    DoctorPocketApi.addGoods(pocket).await()
                    dismiss()
                    // The event is posted only after the request returns and the popup has been
                    // dismissed.
                    LiveEventBusHelper.postEvent(
                        "9367"
                    )
                }else{
                    var goodsSku = UpdatePocket.GoodsSku(
                        id = pocket.goodsSkuId.toLong()
                    )

                    var pocketUpdate = UpdatePocket(
                        id = pocket.itemId.toLong(),
                        num = pocket.num,
                        goodsSku = goodsSku

                    )

                    DoctorPocketApi.updatePocket(pocketUpdate).await()
                    dismiss()
                    LiveEventBusHelper.postEvent(
                    "9367"
                )
                }
            }
        }else if (v == mViewDrugSpecQuantityLess) {
            // Keeps the count at 0 or above; confirm still rejects 0 with a toast.
            pocket.num--
            if (pocket.num < 0) {
                pocket.num = 0
            }
            updateQuantity()
        }else if (v == mViewDrugSpecQuantityPlus) {
            pocket.num++
            updateQuantity()
        }
    }

    private fun updateQuantity() {
        mTvDrugSpecQuantity.text = pocket.num.toString()
    }

    /**
     * Gathers the checked value of each group that has one. isAllChecked is true only when every
     * group has a checked value, and with no groups at all both counts are 0, so it is true.
     */
    fun checkSpec(block: (specList: List<Spec.Value>, isAllChecked: Boolean) -> Unit) {
        val specList = mutableListOf<Spec.Value>()
        specAdapterList.forEach {
            it.checkHelper.takeIf { helper ->
                helper.hasChecked()
            }?.let { specValue ->
                (specValue.checked as Spec.Value?)?.let { value ->
                    specList.add(value)
                }
            }
        }
        block(specList, specList.size == specAdapterList.size)
    }

    /**
     * 刷新药品信息
     */
    fun refreshDrugInfo(drug: Drug) {
        imageLoader.with {
            url = drug.thumbnail
            placeholder = R.color.placeholder
        }.into(mIvDrugSpecImage)

        mTvDrugSpecName.text = drug.name
        mTvDrugSpecDiscountPrice.text = "¥"+ drug.minPrice
        mTvDrugSpecActualPrice.text = "¥"+ drug.minOldPrice
        // ORs in the strike-through flag so the original price shows struck out while the paint's
        // other flags are kept.
        mTvDrugSpecActualPrice.paint.flags = mTvDrugSpecActualPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        mTvDrugSpecStock.text = "库存："+ selectedSku.stock
    }

    override fun getImplLayoutId(): Int {
        return R.layout.ppw_drug_spec
    }

    inner class SpecAdapter(data: MutableList<Spec.Value>? = null, layoutResId: Int = R.layout.item_drug_spec) :
        BaseQuickAdapter<Spec.Value, BaseViewHolder>(layoutResId, data) {
        /**
         * Allows one checked value per group; with canCancel false, tapping the checked chip does
         * not uncheck it.
         */
        val checkHelper = SingleCheckHelper()

        init {
            // Checked values mark their item view as selected, and unchecked ones clear it.
            checkHelper.register(Spec.Value::class.java, Checker(
                { _, helper -> helper.itemView.isSelected = true },
                { _, helper -> helper.itemView.isSelected = false }))
            checkHelper.canCancel = false
            // Preselects the group's first value.
            checkHelper.add(data?.get(0))
            checkHelper.addOnCheckListener(Spec.Value::class.java, object : CheckHelper.OnCheckListener<Spec.Value, RecyclerView.ViewHolder> {
                override fun onCheck(value: Spec.Value?, holder: RecyclerView.ViewHolder?, isChecked: Boolean) {
                    // Unchecks are ignored; only a new check can change the SKU.
                    if (!isChecked) {
                        return
                    }
                    checkSpec{ specList, isAllChecked ->
                        if (!isAllChecked) {
                            return@checkSpec
                        }

                        // 按排序后的规格值 id 匹配对应的 SKU
                        val selectSkuId = specList.map {
                            it.id
                        }.sorted().joinToString()

                        selectedSku = drug.goodsSkuList?.firstOrNull {
                            it.goodsSpecificationValues?.map {
                                it.id
                            }?.sorted()?.joinToString() == selectSkuId
                        } ?: Sku()

                        // Passes a copy carrying the SKU's price, old price and stock, so the
                        // header shows that SKU's figures instead of the drug minimums.
                        refreshDrugInfo(drug.copy(minOldPrice = selectedSku.oldPrice, minPrice = selectedSku.price, stock = selectedSku.stock))
                        pocket.goodsSkuId = selectedSku.id
                        pocket.id = drug.id.toLong()
                        pocket.itemId = drug.itemId
                    } }
            })
        }

        override fun convert(holder: BaseViewHolder, item: Spec.Value) {
            // Binding ties the check state to each holder, so recycled chips show the right
            // selection.
            checkHelper.bind(item, holder, holder.itemView)
            holder.setText(R.id.mTvDrugSpec, item.value)
        }
    }
}
