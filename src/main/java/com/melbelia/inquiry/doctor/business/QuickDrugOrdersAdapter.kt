package com.melbelia.inquiry.doctor.business

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luwei.checkhelper.MultiCheckHelper
import com.luwei.checkhelper.SingleCheckHelper
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.pelvatro.base.util.Checker

/**
 * 快捷方单列表: pick rows (one order checked at a time; [selectedBlock] runs on each change) and
 * settings rows (several checked for deletion, with edit and sort buttons).
 */
class QuickDrugOrdersAdapter @JvmOverloads constructor(
    private val selectedBlock: (() -> Unit)? = null,
    data: MutableList<QuickDrugOrder>? = null
) : BaseProviderMultiAdapter<QuickDrugOrder>(data) {

    /** intValue is the row's view type, carried by QuickDrugOrder.itemType. */
    enum class ItemType(val intValue: Int) {
        QUICK_DRUG_ORDER(2478),
        QUICK_DRUG_ORDER_SETTINGS(2479),
    }

    val singleCheckHelper = SingleCheckHelper().apply {
        register(QuickDrugOrder::class.java, selectedState())
        addOnCheckListener(
            QuickDrugOrder::class.java,
            QuickDrugOrdersAdapterCheckListener<QuickDrugOrder, RecyclerView.ViewHolder>(selectedBlock)
        )
    }

    val multiCheckHelper = MultiCheckHelper().apply {
        register(QuickDrugOrder::class.java, selectedState())
    }

    private fun selectedState() = Checker(
        { _: QuickDrugOrder, helper: BaseViewHolder -> helper.itemView.isSelected = true },
        { _: QuickDrugOrder, helper: BaseViewHolder -> helper.itemView.isSelected = false })

    private fun BaseViewHolder.bindOrder(item: QuickDrugOrder) {
        setText(R.id.mTvQuickDrugOrderName, item.name)
        setText(R.id.mTvQuickDrugOrderPrescription, item.prescription)
    }

    inner class QuickDrugOrderItemProvider : BaseItemProvider<QuickDrugOrder>() {
        override val itemViewType: Int = ItemType.QUICK_DRUG_ORDER.intValue
        override val layoutId: Int = R.layout.item_quick_drug_order

        override fun convert(helper: BaseViewHolder, item: QuickDrugOrder) {
            helper.bindOrder(item)
            singleCheckHelper.bind(item, helper, helper.itemView)
        }
    }

    inner class QuickDrugOrderSettingsItemProvider : BaseItemProvider<QuickDrugOrder>() {
        override val itemViewType: Int = ItemType.QUICK_DRUG_ORDER_SETTINGS.intValue
        override val layoutId: Int = R.layout.item_quick_drug_order_settings

        override fun convert(helper: BaseViewHolder, item: QuickDrugOrder) {
            helper.bindOrder(item)
            multiCheckHelper.bind(item, helper, helper.itemView)
        }
    }

    init {
        addItemProvider(QuickDrugOrderItemProvider())
        addItemProvider(QuickDrugOrderSettingsItemProvider())
        addChildClickViewIds(R.id.mTvQuickDrugOrderEdit, R.id.mTvQuickDrugOrderSort)
    }

    override fun getItemType(data: List<QuickDrugOrder>, position: Int): Int = data[position].itemType
}
