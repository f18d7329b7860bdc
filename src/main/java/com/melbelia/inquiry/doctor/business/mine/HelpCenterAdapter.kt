/*
 * Binds each HelpCenter title into an item_help_center row, and opens HelpDetailActivity with the
 * tapped row's article id.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R

class HelpCenterAdapter(
        layoutResId: Int = R.layout.item_help_center, data: List<HelpCenter>? = null

) : BaseQuickAdapter<HelpCenter, BaseViewHolder>(layoutResId, data?.toMutableList()) {

    // The adapter wires a row's click to setOnItemClick only while an item-click listener is set.
    init { setOnItemClickListener { _, _, _ -> } }

    override fun convert(helper: BaseViewHolder, item: HelpCenter) {
        helper.setText(R.id.tv_title, item.title)
    }

    override fun setOnItemClick(v: View, position: Int) {
        // Opens the detail screen for the tapped row's id, then lets the base class continue its
        // own item-click handling.
        HelpDetailActivity.start(data[position].id)
        super.setOnItemClick(v, position)
    }
}
