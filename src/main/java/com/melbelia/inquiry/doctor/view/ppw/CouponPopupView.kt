/*
 * Shows a centered popup whose content is inflated from the ppw_coupon layout.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import com.melbelia.inquiry.doctor.R
import com.lxj.xpopup.core.CenterPopupView

class CouponPopupView(context: Context) : CenterPopupView(context), View.OnClickListener {
    override fun onClick(v: View?) {

    }

    override fun getImplLayoutId(): Int = R.layout.ppw_coupon
}
