/*
 * Binds one past live broadcast row like the current-live provider, but without an audience count.
 * It loads the cover image with a color placeholder, then fills the title, start time and reward
 * amount.
 */
package com.melbelia.inquiry.doctor.business.live

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Live
import com.pelvatro.base.util.imageLoader

class MyLivePastLiveItemProvider(
        override val itemViewType: Int = LivesItemType.MY_LIVE_PAST_LIVE.intValue,
        override val layoutId: Int = R.layout.item_my_live_past_live) :

    BaseItemProvider<Live>() {

    override fun convert(helper: BaseViewHolder, data: Live) {
        imageLoader.with {
            url = data.coverImage
            placeholder = com.melbelia.inquiry.doctor.R.color.placeholder
        }.into(helper.getView(R.id.ivCoverImage))
        helper.setText(R.id.tvTitle,data.title)
        helper.setText(R.id.tvDate,"开播时间："+" "+data.startTime)
        // The reward label ends in a full-width colon and a space, so 12 shows as "直播打赏金额： 12".
        helper.setText(R.id.tvRewardCount,"直播打赏金额"+"："+" "+data.rewardCount)
    }
}
