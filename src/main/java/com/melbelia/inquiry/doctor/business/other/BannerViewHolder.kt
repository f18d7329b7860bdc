/*
 * Binds one banner page by having Glide load its Int, as a resource id, into banner_image.
 */
package com.melbelia.inquiry.doctor.business.other

import android.widget.ImageView
import android.view.View
import com.bumptech.glide.Glide
import com.melbelia.inquiry.doctor.R
import com.zhpan.bannerview.BaseViewHolder

class BannerViewHolder(itemView: View) : BaseViewHolder<Int>(itemView) {

    override fun bindData(url: Int, position: Int, pageSize: Int) {
        // The view is looked up anew on each bind, and position and pageSize go unused.
        val imageView: ImageView = findView(R.id.banner_image)
        Glide.with(imageView).load(url).into(imageView)
    }
}
