/*
 * Makes implementing screens scale to screen height, using the design_height_in_dp app meta-data
 * value as design size.
 */
package com.melbelia.inquiry.doctor.app.autosize

import com.blankj.utilcode.util.MetaDataUtils
import me.jessyan.autosize.internal.CustomAdapt

interface WidthCustomAdapt : CustomAdapt {
    override fun isBaseOnWidth(): Boolean {
        return false
    }

    override fun getSizeInDp(): Float {
        // toFloat throws NumberFormatException if the meta-data text is not a number.
        return MetaDataUtils.getMetaDataInApp("design_height_in_dp").toFloat()
    }
}
