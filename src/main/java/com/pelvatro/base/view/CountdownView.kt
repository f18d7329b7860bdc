package com.pelvatro.base.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * "Send code" button: a click starts a countdown ("59秒" …) during which it is disabled; at the end,
 * or on [resetState], it shows its first text again and can be clicked once more.
 */
class CountdownView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Length of the countdown in seconds. */
    var totalSecond = 60

    private var idleText: CharSequence? = null
    private var timer: CountDownTimer? = null

    val isCounting: Boolean get() = timer != null

    override fun performClick(): Boolean {
        if (isCounting) return false
        start()
        return super.performClick()
    }

    private fun start() {
        idleText = text
        isEnabled = false
        text = "${totalSecond}秒"
        timer = object : CountDownTimer(totalSecond * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                text = "${(millisUntilFinished + 999) / 1000}秒"
            }

            override fun onFinish() = resetState()
        }.start()
    }

    /** Stops the countdown and makes the button clickable again. */
    fun resetState() {
        timer?.cancel()
        timer = null
        idleText?.let { text = it }
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        if (isCounting) resetState()
        super.onDetachedFromWindow()
    }
}
