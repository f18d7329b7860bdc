/*
 * Renders a balance history list in which each BalanceDetails row picks its layout from its
 * itemType: expenditure rows use item_expenditure and income rows use item_income. Both fill the
 * same title, time and amount views through the shared abstract provider, so the two concrete
 * providers only supply a view type and a layout.
 */
package com.melbelia.inquiry.doctor.business.mine

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.BalanceDetails
import com.pelvatro.base.adapter.NullItemProvider

/**
 * A null list starts the adapter empty; a given list is copied into a new mutable list.
 */
class BalanceDetailsAdapter(data: List<BalanceDetails>? = null) : BaseProviderMultiAdapter<BalanceDetails>(data?.toMutableList()) {
    init {
        addItemProvider(NullItemProvider())
        addItemProvider(ExpenditureItemProvider())
        addItemProvider(IncomeItemProvider())
    }

    /**
     * The returned type picks the registered provider with that itemViewType; for example, 5499
     * selects ExpenditureItemProvider.
     */
    override fun getItemType(data: List<BalanceDetails>, position: Int) = data[position].itemType

    abstract class BalanceDetailsItemProvider(override val itemViewType: Int, override val layoutId: Int) :
        BaseItemProvider<BalanceDetails>() {

        override fun convert(helper: BaseViewHolder, item: BalanceDetails) {
            helper.setText(R.id.mTvBalanceDetailsTitle, item.title)
                .setText(R.id.mTvBalanceDetailsTime, item.createTime)
                .setText(R.id.mTvBalanceDetailsAmount, item.price)
        }
    }

    class ExpenditureItemProvider(override val itemViewType: Int = ItemType.EXPENDITURE.intValue,
                                  override val layoutId: Int = R.layout.item_expenditure) : BalanceDetailsItemProvider(itemViewType, layoutId)

    class IncomeItemProvider(override val itemViewType: Int = ItemType.INCOME.intValue,
                             override val layoutId: Int = R.layout.item_income) : BalanceDetailsItemProvider(itemViewType, layoutId)

    /**
     * BalanceDetails.itemType must carry one of these numbers for the row to use the matching
     * layout.
     */
    enum class ItemType(val intValue: Int) {
        EXPENDITURE(5499), INCOME(5500)
    }
}
