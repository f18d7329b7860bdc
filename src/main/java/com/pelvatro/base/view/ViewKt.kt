@file:JvmName("ViewKt")

package com.pelvatro.base.view

import android.view.View

/** Whether the screen point ([x], [y], raw coordinates) falls on [view]. */
fun isTouchPointInView(view: View?, x: Int, y: Int): Boolean {
    if (view == null) return false
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    val left = location[0]
    val top = location[1]
    return x in left..(left + view.measuredWidth) && y in top..(top + view.measuredHeight)
}
