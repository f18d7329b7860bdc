// Stand-in for CheckHelper's SingleCheckHelper: at most one item checked; checking another
// unchecks the previous one (its listeners hear that first). Kotlin, so that callers can use both
// getChecked<T>() and the property `checked`.
package com.luwei.checkhelper

import androidx.recyclerview.widget.RecyclerView

class SingleCheckHelper : CheckHelper() {
    private var current: Any? = null

    /** The checked item, null when none. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getChecked(): T = current as T

    val checked: Any?
        @JvmName("checkedValue") get() = current

    override fun hasChecked(): Boolean = current != null

    override fun isChecked(data: Any?): Boolean = data != null && data == current

    override fun add(data: Any?) {
        if (data == null || data == current) return
        val old = current
        current = data
        if (old != null) update(old, false, false, null)
        update(data, true, false, null)
    }

    override fun remove(data: Any?) {
        if (data == null || data != current) return
        current = null
        update(data, false, false, null)
    }

    override fun unCheckAll(adapter: RecyclerView.Adapter<*>?) {
        remove(current)
        adapter?.notifyDataSetChanged()
    }

    override fun setChecked(data: Any?, on: Boolean, by: RecyclerView.ViewHolder?) {
        if (on) {
            val old = current
            current = data
            if (old != null && old != data) update(old, false, true, by)
            update(data, true, true, by)
        } else if (data == current) {
            current = null
            update(data, false, true, by)
        }
    }
}
