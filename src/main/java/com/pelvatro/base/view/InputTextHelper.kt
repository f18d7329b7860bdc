/*
 * Enables a button only while all registered TextViews hold text. The Builder collects the views
 * and the button, the constructor adds itself as a watcher to each view and sets the starting
 * state, and every text change recomputes it.
 */
package com.pelvatro.base.view

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Keeps a "main" button enabled only while every watched field has text (and, with alpha on,
 * dims it to half while disabled).
 */
class InputTextHelper private constructor(
    private val views: List<TextView>, private val main: View?, private val alpha: Boolean
) : TextWatcher {

    init {
        views.forEach { it.addTextChangedListener(this) }
        update()
    }

    fun update() {
        // With no views added, all() is true, so the button stays enabled.
        val enabled = views.all { !it.text.isNullOrEmpty() }
        main?.isEnabled = enabled
        // Alpha is touched only when setAlpha(true) was given; otherwise the button keeps its own
        // alpha.
        if (alpha) main?.alpha = if (enabled) 1f else 0.5f
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = update()

    class Builder {
        private val views = mutableListOf<TextView>()
        private var main: View? = null
        private var alpha = false

        fun addView(view: TextView) = apply { views.add(view) }
        fun setMain(view: View) = apply { main = view }
        fun setAlpha(alpha: Boolean) = apply { this.alpha = alpha }
        fun build() = InputTextHelper(views, main, alpha)
    }
}
