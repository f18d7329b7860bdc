@file:JvmName("DebouchingClickKt")

package com.pelvatro.base

import android.os.SystemClock
import android.view.View

/** Clicks closer together than this (ms) count as one. */
const val DEBOUCHING_INTERVAL = 500L

private var lastClickTime = 0L

/**
 * Forwards a click only when the previous forwarded click (on any debounced view) is at least
 * [DEBOUCHING_INTERVAL] ms old, so a double tap cannot open a screen or send a request twice.
 */
class DebouchingClickListener(private val listener: View.OnClickListener) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = SystemClock.uptimeMillis()
        if (lastClickTime != 0L && now - lastClickTime in 0 until DEBOUCHING_INTERVAL) return
        lastClickTime = now
        listener.onClick(v)
    }
}

/** Sets one debounced [listener] on each of [views]; null views are skipped. */
fun applyDebouchingClickListener(listener: View.OnClickListener, vararg views: View?) {
    val debouching = DebouchingClickListener(listener)
    views.forEach { it?.setOnClickListener(debouching) }
}

/**
 * Receiver form: `listener.applyDebouchingClickListener(a, b)`, or `applyDebouchingClickListener(a)` inside a
 * listener. Inside a view that is its own listener Kotlin also picks this form for
 * `applyDebouchingClickListener(this, a)`, so that view is wired too; its onClick has no branch for itself.
 */
@JvmName("applyDebouchingClickListenerTo")
fun View.OnClickListener.applyDebouchingClickListener(vararg views: View?) =
    applyDebouchingClickListener(this, *views)

/** View form: `view.applyDebouchingClickListener(listener)`. */
fun View.applyDebouchingClickListener(listener: View.OnClickListener) =
    applyDebouchingClickListener(listener, this)
