/*
 * Collects every stroke into one Path and redraws the whole path on each invalidate. isDrawn lets
 * callers tell an empty pad from a signed one.
 */
package com.melbelia.inquiry.doctor.view.doodle

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A signature pad: the finger's strokes are drawn in black; clearDoodle() empties it. Callers capture
 * the signature with ImageUtils.view2Bitmap(view).
 */
class DoodleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // The width is 4 dp in pixels, for example 12 px at density 3. Round joins and caps keep
        // the strokes smooth.
        strokeWidth = 4f * resources.displayMetrics.density
    }
    private val path = Path()

    /** True once anything has been drawn since the last clear. */
    var isDrawn = false
        private set

    fun clearDoodle() {
        path.reset()
        isDrawn = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only down, move and up are consumed; any other action, such as cancel, returns false
        // without a redraw.
        when (event.actionMasked) {
            // moveTo begins a new stroke without joining it to the previous one.
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE -> {
                // A MOVE event batches several samples. Tracing the historical ones first keeps
                // fast curves from turning into straight chords.
                for (i in 0 until event.historySize) path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i))
                path.lineTo(event.x, event.y)
                isDrawn = true
            }
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                isDrawn = true
            }
            else -> return false
        }
        invalidate()
        // Returning true for ACTION_DOWN is what keeps the following MOVE and UP events coming to
        // this view.
        return true
    }
}
