/*
 * Offers the same toolbar button recipe as plain functions on an object; each takes the Context as
 * an argument and returns a new view on every call. Inside TextView(context).apply no Context is
 * an implicit receiver, so the imported base getString resolves without the full name that View.kt
 * needs. Each text view uses a pt-based size converted by pt2px, 32pt side padding, vertical
 * centering and LinearLayout params. The last function returns a fixed-size icon view instead.
 */
package com.melbelia.inquiry.doctor.util

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.text.getString
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.util.pt2px

object ViewFactoryHelper {
    fun generateBindingRecordTextView(context: Context) =
        TextView(context).apply {
            // Text size is given in pixels because pt2px has already converted it from pt.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = getString(R.string.bangdingjilu)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            // Width wraps the padded text and height fills the LinearLayout parent.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    /**
     * 为工具条生成其它按钮
     */
    fun generateToolbarRightDetailView(context: Context) =
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            // Unlike its siblings, this label uses the _ffffff color resource instead of _b7472a.
            setTextColor(getColorInt(R.color._ffffff))
            text = getString(R.string.mingxi)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

    fun generateAddTextView(context: Context) =
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = getString(R.string.add)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

    /**
     * The return type is inferred as TextView from the expression body, so callers can set
     * listeners or change the text without casting.
     */
    fun generateDetermineView(context: Context) =
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = getString(R.string.queding)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

    fun generateModifyTextView(context: Context) =
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = getString(R.string.xiugai)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }


    /**
     * Each call builds a separate view, so placing the button in two parents takes two calls,
     * because a View can have only one parent.
     */
    fun generateReplyTextView(context: Context) =
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = getString(R.string.huifu)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

    fun generatePushTextView(context: Context) =
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = getString(R.string.tuisong)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

    fun generateBindTextView(context: Context) =
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = getString(R.string.bangding)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

    /**
     * 为工具条生成其它按钮
     */
    fun generateToolbarRightMoreView(context: Context) =
        View(context).apply {
            // A plain View shows the icon only as its background, so it has no text or padding to
            // size it.
            setBackgroundResource(R.drawable.nav_ic_more)
            // Both sides are fixed at 48pt converted to pixels, so the background drawable is
            // scaled to that square rather than drawn at its own size.
            layoutParams = LinearLayout.LayoutParams(
                pt2px(48f),
                pt2px(48f)
            )
        }


}
