/*
 * Makes a WebView a nested scrolling child. Each vertical move is first offered to the parent as a
 * pre-scroll, the rest goes to WebView's own touch handling, and whatever the page did not scroll
 * is passed on to the parent. nestedOffsetY, the view's own on-screen shift during the gesture,
 * keeps y steady while the parent moves the view. Events handed to WebView are shifted by
 * consumedY so the page does not also scroll what the parent took. The NestedScrollingChild
 * methods forward to NestedScrollingChildHelper.
 */
package com.pelvatro.base.view.nestedscroll

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat

/**
 * A WebView that takes part in nested scrolling, so a surrounding CoordinatorLayout /
 * NestedScrollView scrolls together with the page.
 */
class NestedScrollWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr), NestedScrollingChild {

    private val helper = NestedScrollingChildHelper(this)
    private var lastY = 0
    private val consumed = IntArray(2)
    private val offset = IntArray(2)
    private var nestedOffsetY = 0
    private var consumedY = 0

    init {
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Each gesture starts from zero offsets, before y is computed.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) { nestedOffsetY = 0; consumedY = 0 }
        // Adding the view's accumulated shift makes y independent of the view moving under the
        // finger.
        val y = event.y.toInt() + nestedOffsetY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                // dy is positive when the finger moves up, which scrolls content down.
                var dy = lastY - y
                lastY = y
                // The parent takes consumed[1] first; for example, with dy 20 and the parent
                // taking 15, 5 are left for the page.
                if (dispatchNestedPreScroll(0, dy, consumed, offset)) {
                    dy -= consumed[1]
                    consumedY += consumed[1]
                    nestedOffsetY += offset[1]
                }
                val before = scrollY
                // The shift equals nestedOffsetY + consumedY, so WebView sees a finger that moved
                // less by what the parent consumed.
                val handled = shiftedTouch(event, y - event.y.toInt() + consumedY)
                // used is how far the page actually scrolled. The rest of dy goes to the parent as
                // unconsumed; for example, a page at its bottom uses 0 and all 5 go on.
                val used = scrollY - before
                if (dispatchNestedScroll(0, used, 0, dy - used, offset)) nestedOffsetY += offset[1]
                return handled
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopNestedScroll()
        }
        // Down, up and cancel go through the same shift so WebView sees coordinates consistent
        // with the moves.
        return shiftedTouch(event, y - event.y.toInt() + consumedY)
    }

    private fun shiftedTouch(event: MotionEvent, shiftY: Int): Boolean {
        // A copy is shifted and recycled afterwards, leaving the caller's event unchanged.
        val shifted = MotionEvent.obtain(event)
        shifted.offsetLocation(0f, shiftY.toFloat())
        val handled = super.onTouchEvent(shifted)
        shifted.recycle()
        return handled
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        // Called by WebView's constructor before the helper exists.
        @Suppress("SENSELESS_COMPARISON")
        if (helper != null) helper.isNestedScrollingEnabled = enabled
    }
    override fun isNestedScrollingEnabled() = helper.isNestedScrollingEnabled
    override fun startNestedScroll(axes: Int) = helper.startNestedScroll(axes)
    override fun stopNestedScroll() = helper.stopNestedScroll()
    override fun hasNestedScrollingParent() = helper.hasNestedScrollingParent()
    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?) =
        helper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?) =
        helper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean) =
        helper.dispatchNestedFling(velocityX, velocityY, consumed)
    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float) =
        helper.dispatchNestedPreFling(velocityX, velocityY)
}
