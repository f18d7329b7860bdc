/*
 * Draws a digit-code EditText as a row of outlined boxes instead of normal text. length sets both
 * the LengthFilter and the number of boxes. The text watcher hands the code to the listener once
 * it reaches length characters, and onDraw paints one box per position with its digit centred.
 */
package com.pelvatro.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Code input drawn as [length] boxes, one digit in each; when the last digit is typed the whole
 * code goes to the listener set with [setInputListener].
 */
class PasswordInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    var length = 6
        set(value) {
            field = value
            // Replacing the array also drops any other filters set on the view before.
            filters = arrayOf(InputFilter.LengthFilter(value))
        }

    private var inputListener: ((String) -> Unit)? = null
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 2f; color = 0xFFDCDDE0.toInt() }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        isCursorVisible = false
        // Removing the background removes the usual underline, so only the boxes show.
        background = null
        // Assigning through the setter installs the LengthFilter; the property's initial value
        // alone does not run the setter.
        length = 6
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString().orEmpty()
                // Fires each time the text reaches full length, so deleting and retyping the last
                // digit calls the listener again.
                if (code.length == length) inputListener?.invoke(code)
            }
        })
    }

    fun setInputListener(listener: (String) -> Unit) {
        inputListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // Boxes split the width evenly; for example, 360px across 6 boxes gives 60px each.
        val box = width.toFloat() / length
        val code = text?.toString().orEmpty()
        textPaint.textSize = textSize
        textPaint.color = currentTextColor
        // Centres text vertically: ascent is negative, so subtracting half of descent + ascent
        // moves the baseline below the middle.
        val baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        for (i in 0 until length) {
            val left = i * box
            // A 4px inset on every side leaves a gap between neighbouring boxes and keeps the
            // stroke inside the view.
            canvas.drawRect(left + 4, 4f, left + box - 4, height - 4f, boxPaint)
            code.getOrNull(i)?.let { canvas.drawText(it.toString(), left + box / 2, baseline, textPaint) }
        }
    }
}
