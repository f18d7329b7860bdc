/*
 * Binds one current live broadcast row. It loads the cover image with a color placeholder, then
 * fills the audience count, title, start time and reward amount as labeled Chinese text.
 */
package com.melbelia.inquiry.doctor.business.live

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Live
import com.pelvatro.base.util.imageLoader

/**
 * These defaults tie the provider to the current-live view type and layout, so LivesAdapter sends
 * matching items here.
 */
class MyLiveCurrentLiveItemProvider(
    override val itemViewType: Int = LivesItemType.MY_LIVE_CURRENT_LIVE.intValue,
    override val layoutId: Int = R.layout.item_my_live_current_live) :

    BaseItemProvider<Live>() {

    override fun convert(helper: BaseViewHolder, data: Live) {

        imageLoader.with {
            url = data.coverImage
            placeholder = com.melbelia.inquiry.doctor.R.color.placeholder
        }.into(helper.getView(R.id.ivCoverImage))
        helper.setText(R.id.tvAudienceCount,"${data.audienceCount}人")
        helper.setText(R.id.tvTitle,data.title)
        helper.setText(R.id.tvDate,"开播时间："+" "+data.startTime)
        helper.setText(R.id.tvRewardCount,"直播打赏金额"+"："+" "+data.rewardCount)
    }

}
