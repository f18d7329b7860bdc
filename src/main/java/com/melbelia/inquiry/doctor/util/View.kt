/*
 * Builds toolbar action views as Context extension properties. Each getter runs on every access
 * and returns a new, unattached view, so a caller that needs the same instance later must keep the
 * returned reference. The text views share one recipe: text size and padding given in pt and
 * turned into pixels by pt2px, a color resource, text from a string resource, vertical centering,
 * and LinearLayout params that wrap the width and fill the parent's height.
 */
package com.melbelia.inquiry.doctor.util

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.util.pt2px

// The base library's getString is called by full name so that Context.getString does not take precedence.
val Context.generatePassTextView
    get() =
        TextView(this).apply {
            // COMPLEX_UNIT_PX is used because pt2px already returns pixels; a scaled unit such as
            // SP would convert the value a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = com.pelvatro.base.text.getString(R.string.tongguo)
            // 32pt on the left and right widens the tap area beyond the text, while zero vertical
            // padding with CENTER_VERTICAL keeps the text centred across the full-height view.
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            // The params are LinearLayout's, to match a LinearLayout parent; MATCH_PARENT height
            // makes the view as tall as that parent.
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
        }
/**
 * 为工具条生成其它按钮
 */
val Context.moreTextView
    get() =
        TextView(this).apply {
            // Uses a smaller 20pt text size and a drawable background, unlike the colored text
            // labels built by the other properties.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(20f).toFloat())
            setTextColor(getColorInt(R.color._000000))
            // The background drawable stretches to the view's bounds, which come from the padding
            // and the text.
            setBackgroundResource(R.drawable.chat_ic_more)
            text = "..."
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            text="  "
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
        }

/**
 * Same recipe as generatePassTextView, differing only in its string resource.
 */
val Context.generateSaveTextView
    get() =
        TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = com.pelvatro.base.text.getString(R.string.baocun)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
        }

val Context.generateCertificationTextView
    get() =
        TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = com.pelvatro.base.text.getString(R.string.renzheng)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
        }

val Context.generateClassificationTextView
    get() =
        TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
            setTextColor(getColorInt(R.color._b7472a))
            text = com.pelvatro.base.text.getString(R.string.fenlei)
            setPadding(pt2px(32f), 0, pt2px(32f), 0)
            gravity = Gravity.CENTER_VERTICAL
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
        }

/**
 * The ImageView puts the padding around its drawable instead of around text, so the icon keeps the
 * same 32pt side spacing as the text buttons.
 */
val Context.searchImageView get() =
    ImageView(this).apply {
        setPadding(pt2px(32f), 0, pt2px(32f), 0)
        setImageResource(R.drawable.nav_ic_search)
        layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
    }

val Context. generateAgainInitiateCourseTextView get() =
    TextView(this).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
        setTextColor(getColorInt(R.color._b7472a))
        text = com.pelvatro.base.text.getString(R.string.chongxinfaqikecheng)
        setPadding(pt2px(32f), 0, pt2px(32f), 0)
        gravity = Gravity.CENTER_VERTICAL
        layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
    }

val Context.generateNextTextView get() =
    TextView(this).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
        setTextColor(getColorInt(R.color._b7472a))
        // The label is a literal here rather than a string resource, so it does not go through
        // com.pelvatro.base.text.getString like the others.
        text = "下一步"
        setPadding(pt2px(32f), 0, pt2px(32f), 0)
        gravity = Gravity.CENTER_VERTICAL
        layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
    }

val Context.generateShipTextView get() =
    TextView(this).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f).toFloat())
        setTextColor(getColorInt(R.color._b7472a))
        text = com.pelvatro.base.text.getString(R.string.fahuo)
        setPadding(pt2px(32f), 0, pt2px(32f), 0)
        gravity = Gravity.CENTER_VERTICAL
        layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
    }
