/*
 * Shows every Search.OrderType value in a list inside a popup with a partial shadow, labelling
 * each row with its sales or price text depending on type. A single-choice check helper marks the
 * chosen row as selected and shows its tick. When the helper reports a selection, the item goes to
 * block and the popup closes. reset clears the current choice and redraws every row.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.Search
import com.pelvatro.base.util.Checker
import com.luwei.checkhelper.CheckHelper
import com.luwei.checkhelper.SingleCheckHelper
import com.lxj.xpopup.impl.PartShadowPopupView

class AscDescPopupView(
        context: Context,
        val type: Type,
        val block: ((Search.OrderType) -> Unit)? = null
) : PartShadowPopupView(context) {

    private var ascDescAdapter: AscDescAdapter? = null

    override fun onCreate() {
        super.onCreate()

        findViewById<RecyclerView>(R.id.mRvAscDesc).layoutManager = LinearLayoutManager(context)
        // The adapter exists only after onCreate, so calling reset earlier does nothing because of
        // the safe call on ascDescAdapter.
        ascDescAdapter = AscDescAdapter(Search.OrderType.values().toMutableList())
        findViewById<RecyclerView>(R.id.mRvAscDesc).adapter = ascDescAdapter
    }

    override fun getImplLayoutId(): Int = R.layout.ppw_asc_desc

    inner class AscDescAdapter(
            data: MutableList<Search.OrderType>? = null,
            layoutResId: Int = R.layout.item_sort,
    ) : BaseQuickAdapter<Search.OrderType, BaseViewHolder>(layoutResId, data) {

        val checkHelper = SingleCheckHelper()

        init {
            // The first lambda applies the checked look and the second applies the unchecked look;
            // setGone with false makes the tick visible.
            checkHelper.register(Search.OrderType::class.java, Checker({ _: Search.OrderType, holder: BaseViewHolder ->
                holder.itemView.isSelected = true
                holder.setGone(R.id.mTvSortTick, false)
            }, { _: Search.OrderType, holder: BaseViewHolder ->
                holder.itemView.isSelected = false
                holder.setGone(R.id.mTvSortTick, true)
            }))

            checkHelper.addOnSelectListener(Search.OrderType::class.java,
                    object : CheckHelper.OnSelectListener<Search.OrderType, RecyclerView.ViewHolder> {
                        // isChecked is not examined, so block and dismiss run for every select
                        // callback the helper sends.
                        override fun onSelect(item: Search.OrderType, holder: RecyclerView.ViewHolder, isChecked: Boolean) {
                            block?.invoke(item)
                            dismiss()
                        }
                    })
        }

        override fun convert(holder: BaseViewHolder, item: Search.OrderType) {
            // Binding each row on every convert gives a recycled holder the checked state of its
            // new item rather than keeping the state of the old one.
            checkHelper.bind(item, holder, holder.itemView)
            // The when is exhaustive over Type, so any new Type value needs its own label branch
            // here.
            val title = when (type) {
                Type.SALES -> {
                    item.salesTextValue
                }
                Type.PRICE -> {
                    item.priceTextValue
                }
            }
            holder.setText(R.id.mTvSortTitle, title)
        }
    }

    fun reset() {
        ascDescAdapter?.apply {
            checkHelper.apply {
                // Passes the currently checked item, if there is one, to the helper's remove;
                // notifyDataSetChanged then rebinds all rows so each Checker look is applied
                // again.
                getChecked<Search.OrderType>()?.apply {
                    remove(this)
                }
            }
            notifyDataSetChanged()
        }
    }

    enum class Type {
        SALES, PRICE
    }
}
