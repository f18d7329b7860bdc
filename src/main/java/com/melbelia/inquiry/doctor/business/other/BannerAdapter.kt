/*
 * Adapts Int items into banner pages: each page inflates item_banner, and a BannerViewHolder loads
 * the Int into it.
 */
package com.melbelia.inquiry.doctor.business.other

import android.view.View
import com.melbelia.inquiry.doctor.R
import com.zhpan.bannerview.BaseBannerAdapter

class BannerAdapter : BaseBannerAdapter<Int, BannerViewHolder>() {

    override fun onBind(holder: BannerViewHolder, url: Int, position: Int, pageSize: Int) {
        holder.bindData(url, position, pageSize)
    }

    override fun createViewHolder(itemView: View, viewType: Int): BannerViewHolder {
        return BannerViewHolder(itemView)
    }

    /**
     * viewType is ignored, so every page shares one layout.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_banner
    }
}
