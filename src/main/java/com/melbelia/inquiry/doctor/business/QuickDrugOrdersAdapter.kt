/*
 * Shows quick drug orders in two row kinds, chosen per item by its itemType. Each kind is filled
 * by a provider that sets the name and prescription and then binds the row to one of two public
 * check helpers. Selection lives in those helpers; the rows only reflect it through their selected
 * state.
 */
package com.melbelia.inquiry.doctor.business

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luwei.checkhelper.CheckHelper
import com.luwei.checkhelper.MultiCheckHelper
import com.luwei.checkhelper.SingleCheckHelper
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.pelvatro.base.util.LiveEventBusHelper

/**
 * 快捷方单列表: plain rows pick one order (singleCheckHelper, selectedBlock runs on each change),
 * settings rows are multi-selected for deletion (multiCheckHelper) and carry 编辑 / 排序 buttons.
 * Without a selectedBlock (the push list of QuickDrugOrderSettingsFragment) a change posts "2023"
 * with the picked row's position, -1 when none, which that fragment answers with the order id.
 */
class QuickDrugOrdersAdapter @JvmOverloads constructor(
    private val selectedBlock: (() -> Unit)? = null,
    data: MutableList<QuickDrugOrder>? = null
) : BaseProviderMultiAdapter<QuickDrugOrder>(data) {

    enum class ItemType(val intValue: Int) {
        QUICK_DRUG_ORDER(2478),
        QUICK_DRUG_ORDER_SETTINGS(2479),
    }

    /**
     * One checker serves both helpers. A checked row is shown only through its itemView's selected
     * state, so the layouts' selected styling marks it, and no field of the order changes.
     */
    private val look = object : CheckHelper.Checker<QuickDrugOrder, RecyclerView.ViewHolder> {
        override fun check(data: QuickDrugOrder, holder: RecyclerView.ViewHolder) {
            holder.itemView.isSelected = true
        }

        override fun unCheck(data: QuickDrugOrder, holder: RecyclerView.ViewHolder) {
            holder.itemView.isSelected = false
        }
    }

    val singleCheckHelper = SingleCheckHelper().apply {
        register(QuickDrugOrder::class.java, look)
        addOnCheckListener(
            QuickDrugOrder::class.java,
            QuickDrugOrdersAdapterCheckListener<QuickDrugOrder, RecyclerView.ViewHolder>(selectedBlock ?: {
                // Inside apply, getChecked() is the single helper's. indexOf gives the picked
                // order's position in the adapter data: the third order posts 2, and nothing
                // picked posts -1.
                val checked: QuickDrugOrder? = getChecked()
                LiveEventBusHelper.postEvent("2023", if (checked == null) -1 else this@QuickDrugOrdersAdapter.data.indexOf(checked))
            })
        )
    }

    val multiCheckHelper = MultiCheckHelper().apply {
        register(QuickDrugOrder::class.java, look)
    }

    abstract class Provider(
        override val itemViewType: Int,
        override val layoutId: Int
    ) : BaseItemProvider<QuickDrugOrder>() {
        override fun convert(helper: BaseViewHolder, item: QuickDrugOrder) {
            helper.setText(R.id.mTvQuickDrugOrderName, item.name)
            helper.setText(R.id.mTvQuickDrugOrderPrescription, item.prescription)
        }
    }

    /**
     * Inner so that convert can reach the adapter's singleCheckHelper. Binding in every convert
     * ties each recycled holder to the item it now shows.
     */
    inner class QuickDrugOrderItemProvider :
        Provider(ItemType.QUICK_DRUG_ORDER.intValue, R.layout.item_quick_drug_order) {
        override fun convert(helper: BaseViewHolder, item: QuickDrugOrder) {
            super.convert(helper, item)
            singleCheckHelper.bind(item, helper, helper.itemView)
        }
    }

    inner class QuickDrugOrderSettingsItemProvider :
        Provider(ItemType.QUICK_DRUG_ORDER_SETTINGS.intValue, R.layout.item_quick_drug_order_settings) {
        override fun convert(helper: BaseViewHolder, item: QuickDrugOrder) {
            super.convert(helper, item)
            multiCheckHelper.bind(item, helper, helper.itemView)
        }
    }

    init {
        addItemProvider(QuickDrugOrderItemProvider())
        addItemProvider(QuickDrugOrderSettingsItemProvider())
        // Taps on the edit and sort ids are reported through the adapter's child-click listener,
        // which the host sets.
        addChildClickViewIds(R.id.mTvQuickDrugOrderEdit, R.id.mTvQuickDrugOrderSort)
    }

    /**
     * Each item's itemType picks its provider, so it must equal 2478 or 2479, the intValue of
     * QUICK_DRUG_ORDER or QUICK_DRUG_ORDER_SETTINGS. One list may mix both kinds.
     */
    override fun getItemType(data: List<QuickDrugOrder>, position: Int): Int = data[position].itemType
}
