package com.pelvatro.base.util

import com.blankj.utilcode.util.ColorUtils

/**
 * The receiver is a color resource id.
 */
val Int.colorInt: Int
    get() = ColorUtils.getColor(this)

/**
 * The receiver is a color string such as "#FF0000".
 */
val String.colorInt: Int
    get() = ColorUtils.string2Int(this)
