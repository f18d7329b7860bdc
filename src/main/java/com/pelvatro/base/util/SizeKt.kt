@file:JvmName("SizeKt")

package com.pelvatro.base.util

import android.util.TypedValue
import com.blankj.utilcode.util.Utils

/**
 * [value] pt of the design in pixels, rounded. AutoSize (pt sub-unit) scales the display metrics'
 * xdpi so that the design width fills the screen; this reads the same metrics.
 */
fun pt2px(value: Float): Int = (TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_PT, value, Utils.getApp().resources.displayMetrics
) + 0.5f).toInt()
