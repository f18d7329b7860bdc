package com.pelvatro.base.util

import androidx.annotation.ColorRes
import com.blankj.utilcode.util.ColorUtils

/**
 * The colour of resource [id].
 */
fun getColorInt(@ColorRes id: Int): Int = ColorUtils.getColor(id)

/**
 * The colour written as [color], such as "#FF0000".
 */
fun getColorInt(color: String): Int = ColorUtils.string2Int(color)
