/*
 * Shows a bottom sheet where the user picks one value for each of a drug's specifications, sets a
 * quantity, and posts the resulting pocket as an event. onCreate seeds selectedSku and pocket from
 * the first SKU, fills the header through refreshDrugInfo, and builds one flexbox row with its own
 * SpecAdapter for each spec. Checking a value makes checkSpec collect one value per adapter. Once
 * every spec has a value, the sorted id string is matched against each SKU's sorted ids to set
 * selectedSku, the price, the stock and pocket.unit. Confirm checks the selection and the quantity
 * against that SKU's stock, then posts and dismisses.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Drug
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.api.response.Sku
import com.melbelia.inquiry.doctor.api.response.Spec
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.util.Checker
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.ToastHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.pt2px
import com.luwei.checkhelper.CheckHelper
import com.luwei.checkhelper.SingleCheckHelper
import com.lxj.xpopup.core.BottomPopupView
import com.noober.background.drawable.DrawableCreator

import kotlinx.android.synthetic.main.layout_drug_spec.view.*
import kotlinx.android.synthetic.main.ppw_drug_spec.view.*
import kotlinx.coroutines.Job

@SuppressLint("ViewConstructor")
class DrugSpecSelectPopupView(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val drug: Drug
) : BottomPopupView(context), View.OnClickListener {

    override fun getImplLayoutId(): Int = R.layout.ppw_drug_spec

    /**
     * Caps the sheet at 80% of the app screen height; for example, a 2000 px screen gives 1600 px.
     */
    override fun getMaxHeight(): Int = (ScreenUtils.getAppScreenHeight() * 0.8f).toInt()

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // A null or empty SKU list falls back to Sku().
        selectedSku = drug.goodsSkuList?.firstOrNull() ?: Sku()
        // pocket starts with num 1 and the first SKU's id, so confirming without touching anything
        // targets that SKU.
        pocket.goodsSkuId = selectedSku.id
        // The unit is the SKU's value texts, sorted and joined with joinToString's default ", "
        // separator; for example, "Box" and "10mg" give "10mg, Box". With no values the unit is
        // "".
        pocket.unit = selectedSku.goodsSpecificationValues?.map { it.value }
            ?.sorted()?.joinToString() ?: ""
        // refreshDrugInfo does not read isCreate, so this call renders the same way as later
        // refreshes.
        refreshDrugInfo(drug, isCreate = true)

        // Adds one row for each spec. A null specList adds none and leaves specAdapterList empty,
        // so checkSpec then reports the selection as complete.
        drug.specList?.forEach { spec ->
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_drug_spec, mLlDrugSpec, false)

            view.mTvDrugSpecSkuTitle.text = spec.name
            view.mRvDrugSpecSku.apply {
                layoutManager = FlexboxLayoutManager(context)
                val adapter = SpecAdapter(spec.valueList.toMutableList())
                this.adapter = adapter
                // Adapters are kept in spec order. checkSpec uses this list's size as the number
                // of specs that must have a value.
                specAdapterList.add(adapter)
                addItemDecoration(
                    FlexboxItemDecoration(context).apply {
                        // The decoration draws only a blank 12pt by 12pt drawable, which spaces
                        // the value chips apart.
                        setDrawable(
                            DrawableCreator.Builder()
                                .setSizeWidth(pt2px(12f))
                                .setSizeHeight(pt2px(12f))
                                .build()
                        )
                    }
                )
            }
            mLlDrugSpec.addView(view)
        }
        applyDebouchingClickListener(
            this,
            mTvDrugSpecQuantityConfirm,
            mViewDrugSpecQuantityLess,
            mViewDrugSpecQuantityPlus
        )
    }

    override fun onDismiss() {
        super.onDismiss()
        addJob?.cancel()
    }

    private var addJob: Job? = null

    override fun onClick(v: View?) {
        when (v) {
            mTvDrugSpecQuantityConfirm -> {
                Log.e("单位是多少", pocket.unit + "111")
                var isOk: Boolean = false
                // checkSpec calls its block synchronously, so isOk is already set when the next
                // check reads it.
                checkSpec { _, ok ->
                    isOk = ok
                    if (!ok) {
                    Log.e("单位是多少1", ok.toString() + "111")
                        return@checkSpec ToastHelper.showShort("请先选择规格")
                    }

                }
                if (!isOk) {
                    return ToastHelper.showShort("请先选择规格")
                }

                when {
                    pocket.num < 1 -> return ToastHelper.showShort("数量不能小于1")
                    // If no SKU matched the chosen values, selectedSku is a default Sku(), and its
                    // stock is the limit used here.
                    pocket.num > selectedSku.stock -> return ToastHelper.showShort("已超过库存数")
                }

                // Posts the same Pocket instance that this view goes on mutating.
                LiveEventBusHelper.postEvent("2020", pocket)

                dismiss()
            }
            mViewDrugSpecQuantityLess -> {
                // Keeps the count from going below zero; confirm still rejects 0.
                pocket.num--
                if (pocket.num < 0) pocket.num = 0
                updateQuantity()
            }
            mViewDrugSpecQuantityPlus -> {
                // There is no upper bound here; the stock limit is enforced only on confirm.
                pocket.num++
                updateQuantity()
            }
        }
    }

    private fun updateQuantity() {
        val text = pocket.num.toString()
        mTvDrugSpecQuantity.text = text
    }

    private var specAdapterList: MutableList<SpecAdapter> = mutableListOf()
    internal var selectedSku: Sku = Sku()

    internal var pocket: Pocket = Pocket(num = 1)
    private var unit: String = ""

    /** Passes the checked value of every spec and whether each spec has one. */
    fun checkSpec(block: (List<Spec.Value>, Boolean) -> Unit) {
        // mapNotNull drops specs with no checked value, so the size comparison finds any missing
        // ones. For example, 3 adapters with 2 checked values give false.
        val valueList: List<Spec.Value> = specAdapterList.mapNotNull { adapter ->
            if (adapter.checkHelper.hasChecked()) adapter.checkHelper.getChecked<Spec.Value>() else null
        }
        block(valueList, valueList.size == specAdapterList.size)
    }

    inner class SpecAdapter(
        data: MutableList<Spec.Value>? = null,
        layoutResId: Int = R.layout.item_drug_spec
    ) : BaseQuickAdapter<Spec.Value, BaseViewHolder>(layoutResId, data) {

        /**
         * Each spec row has its own helper, so exactly one value is chosen per row.
         */
        val checkHelper: SingleCheckHelper = SingleCheckHelper()

        init {
            checkHelper.apply {
                // Selection is shown through itemView.isSelected, so the selected state of the
                // item layout decides how a chip looks.
                register(Spec.Value::class.java, Checker(
                    onCheck = { _, holder -> holder.itemView.isSelected = true
                        Log.e("单位是多少3", "111")},
                    onUncheck = { _, holder -> holder.itemView.isSelected = false
                        Log.e("单位是多少4", "111")}
                ))
               // With cancelling off, tapping the checked value does not clear it, so a row keeps
               // its value once one is chosen.
               setCanCancel(false)
                // Pre-checks the first value of the row, so each spec starts with a choice.
                add(data?.get(0))
                addOnCheckListener(
                    Spec.Value::class.java,
                    object : CheckHelper.OnCheckListener<Spec.Value, RecyclerView.ViewHolder> {
                        override fun onCheck(
                            value: Spec.Value,
                            holder: RecyclerView.ViewHolder,
                            checked: Boolean
                        ) {
                            // The uncheck event of the previously chosen value is ignored; only a
                            // newly checked value triggers SKU matching.
                            if (!checked) return
                            checkSpec { valueList, ok ->
                                Log.e("单位是多少5", ok.toString() + "111")
                                if (!ok) return@checkSpec
                                // The key does not depend on spec order because the ids are
                                // sorted; for example, ids 7 and 3 give "3, 7".
                                val specValuesIds = valueList
                                    .map { it.id }
                                    .sorted()
                                    .joinToString()
                                // The unit is cleared before matching, so it stays empty when no
                                // SKU matches.
                                pocket.unit = ""
                                // Takes the first SKU whose sorted, joined value ids equal the
                                // key, or a default Sku() when none match. The also block runs for
                                // each SKU tested until a match is found.
                                selectedSku =
                                    drug.goodsSkuList?.firstOrNull { skuVO ->
                                        skuVO.goodsSpecificationValues?.map { it.id }
                                            ?.sorted()
                                            ?.joinToString()?.also{ ids ->
                                                // Sets pocket.unit only from the matching SKU; it
                                                // stays empty when none match.
                                                if (ids != specValuesIds) return@also
                                                val unit=skuVO.goodsSpecificationValues?.map {
                                                    it.value
                                                }
                                                    ?.sorted()?.joinToString()
                                                pocket.unit=unit ?: ""
                                            } == specValuesIds
                                    } ?: Sku()

                                Log.e("单位是多少6", ok.toString() + "111")
                                // The copy replaces the price, old price and stock with the chosen
                                // SKU's figures, while the name and image stay those of the drug.
                                refreshDrugInfo(
                                    drug.copy(
                                        minPrice = selectedSku.price,
                                        minOldPrice = selectedSku.oldPrice,
                                        stock = selectedSku.stock
                                    )
                                )
                                // Keeps the posted SKU id in step with the match; after a failed
                                // match it is the id of the default Sku().
                                pocket.goodsSkuId = selectedSku.id

                                mTvDrugSpecStock.text = "库存：${selectedSku.stock}"
                            }
                        }
                    }
                )
            }
        }

        override fun convert(holder: BaseViewHolder, item: Spec.Value) {
            // Binding links the item to the helper, so the registered Checker toggles isSelected
            // when the item is checked or unchecked.
            checkHelper.bind(item, holder, holder.itemView)
            holder.setText(R.id.mTvDrugSpec, item.value)
        }
    }

    /**
     * Renders the header from the given drug. The stock text reads selectedSku rather than the
     * drug parameter, so selectedSku must already be set; onCreate sets it before its call.
     */
    private fun refreshDrugInfo(drug: Drug, isCreate: Boolean = false) {
        imageLoader
            .with {
                url = drug.thumbnail
                placeholder = R.color.placeholder
            }
            .into(mIvDrugSpecImage)
        mTvDrugSpecName.text = drug.name
        mTvDrugSpecDiscountPrice.text = "¥${drug.minPrice}"
        mTvDrugSpecActualPrice.text = "¥${drug.minOldPrice}"
        // Adds strike-through with a bitwise or, keeping the paint's other flags, so the old price
        // appears crossed out.
        mTvDrugSpecActualPrice.paint.flags =
            mTvDrugSpecActualPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        mTvDrugSpecStock.text = "库存：${selectedSku.stock}"
    }
}
