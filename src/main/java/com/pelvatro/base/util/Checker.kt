/*
 * Adapts CheckHelper's Checker interface to two optional lambdas, so callers pass check and
 * uncheck handlers instead of subclassing; a null handler makes that event do nothing.
 */
package com.pelvatro.base.util

import androidx.recyclerview.widget.RecyclerView
import com.luwei.checkhelper.CheckHelper

/**
 * Check Helper
 *
 */
class Checker<D, V : RecyclerView.ViewHolder>(
    private val onCheck: ((D, V) -> Unit)? = null,
    private val onUncheck: ((D, V) -> Unit)? = null,
) : CheckHelper.Checker<D, V> {
    override fun check(data: D, helper: V) {
        onCheck?.invoke(data, helper)
    }

    override fun unCheck(data: D, helper: V) {
        onUncheck?.invoke(data, helper)
    }
}
