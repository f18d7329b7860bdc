@file:JvmName("StringResKt")

package com.pelvatro.base.text

import androidx.annotation.StringRes
import com.blankj.utilcode.util.StringUtils

/** The app's string resource [id] (read through the application context). */
fun getString(@StringRes id: Int): String = StringUtils.getString(id)
