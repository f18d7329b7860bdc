/*
 * Makes implementing screens scale to screen width, using the design_width_in_dp app meta-data
 * value as design size.
 */
package com.melbelia.inquiry.doctor.app.autosize

import com.blankj.utilcode.util.MetaDataUtils
import me.jessyan.autosize.internal.CustomAdapt

interface HeightCustomAdapt : CustomAdapt {
    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {
        // toFloat throws NumberFormatException if the meta-data text is not a number.
        return MetaDataUtils.getMetaDataInApp("design_width_in_dp").toFloat()
    }
}
