/*
 * Binds each tracking entry to a row of a vertical timeline: date and time text derived from the
 * entry's time, the entry's text, and a connector whose shape depends on the row's position.
 * getItemViewType maps each position to a timeline view type, and convert passes that type to
 * initLine.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Logistics
import com.melbelia.inquiry.doctor.text.logisticsMillis
import com.github.vipulasri.timelineview.TimelineView
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.util.pt2px
import com.noober.background.drawable.DrawableCreator

class ViewLogisticsTimelineAdapter @JvmOverloads constructor(
    data: MutableList<Logistics.LogisticsRecord>? = null,
    layoutResId: Int = R.layout.item_view_logistics_timeline
) : BaseQuickAdapter<Logistics.LogisticsRecord, BaseViewHolder>(
    layoutResId, data
) {
    override fun convert(holder: BaseViewHolder, item: Logistics.LogisticsRecord) {
        // When time is empty, the friendly-span date set next is overwritten with an empty string
        // and the HH:mm time is not set.
        val millis = item.time.logisticsMillis
        holder.setText(R.id.mTvViewLogisticsDate, TimeUtils.getFriendlyTimeSpanByNow(millis))
        val timeStr = TimeUtils.millis2String(millis, "HH:mm")
        if (item.time == "") {
            holder.setText(R.id.mTvViewLogisticsDate, "")
        } else {
            holder.setText(R.id.mTvViewLogisticsTime, timeStr)
        }
        holder.setText(R.id.mTvViewLogisticsInfo, item.context)

        val timeLineView = holder.getView<TimelineView>(R.id.mTlvViewLogisticsTimeline)
        timeLineView.initLine(holder.itemViewType)
        // The first (latest) entry is highlighted
        val color =
            if (holder.adapterPosition == 0) R.color._b7472a else R.color._e6e6e6
        // A new oval 20pt marker drawable is built on every bind, with its color chosen by
        // position.
        timeLineView.marker = DrawableCreator.Builder().setSolidColor(
            getColorInt(color)
        )
            .setShape(DrawableCreator.Shape.Oval)
            .setSizeHeight(pt2px(20f))
            .setSizeWidth(pt2px(20f))
            .build()

    }

    override fun getItemViewType(position: Int): Int {
        // Example: with three items, positions 0, 1 and 2 get the start, middle and end types, and
        // a single item gets the type for a lone entry.
        return TimelineView.getTimeLineViewType(position, itemCount)
    }
}
