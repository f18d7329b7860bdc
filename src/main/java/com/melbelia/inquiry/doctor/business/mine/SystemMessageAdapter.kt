/*
 * Binds each SystemMessage row to its title, its push time and a red dot that shows only while the
 * message is unread. Tapping a row opens SystemMessageDetailActivity for that message.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R

class SystemMessageAdapter(layoutResId: Int = R.layout.item_system_message, data: List<SystemMessage>? = null)
    : BaseQuickAdapter<SystemMessage, BaseViewHolder>(layoutResId, data?.toMutableList()) {

    // The adapter wires a row's click to setOnItemClick only while an item-click listener is set.
    init { setOnItemClickListener { _, _, _ -> } }

    override fun setOnItemClick(v: View, position: Int) {
        // position indexes data directly, so it must match the adapter's current list when the
        // click fires.
        SystemMessageDetailActivity.start(data[position].id, data[position].title)
        super.setOnItemClick(v, position)
    }

    override fun convert(helper: BaseViewHolder, item: SystemMessage) {
        helper
            .setText(R.id.tvTitle, item.title)
            .setText(R.id.tvTime, item.pushTime)
            .setVisible(R.id.ivRedDot, !item.isRead)
    }

}
