/*
 * Robolectric tests for applyDebouchingClickListener, InputTextHelper and CountdownView. The
 * debounce window is shared across views, so tests move ShadowSystemClock forward before clicks
 * they expect to count. The countdown advances only as the main looper idles.
 */
package com.pelvatro.base

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelvatro.base.view.CountdownView
import com.pelvatro.base.view.InputTextHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Debounced clicks, the "fill every field" button and the code countdown. */
@RunWith(RobolectricTestRunner::class)
class ViewHelpersTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aDoubleTapCountsOnce() {
        val clicked = mutableListOf<View>()
        val listener = View.OnClickListener { clicked += it }
        val a = View(context)
        val b = View(context)
        // A null among the views is accepted.
        applyDebouchingClickListener(listener, a, null, b)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)) // clear of the other tests' clicks
        a.performClick()
        a.performClick()
        b.performClick()
        // The second tap on a and the tap on b both fall inside a's window, so the window is
        // shared across views.
        assertEquals(listOf(a), clicked)
        ShadowSystemClock.advanceBy(Duration.ofMillis(DEBOUCHING_INTERVAL))
        // Once the interval has passed, a click on b counts.
        b.performClick()
        assertEquals(listOf(a, b), clicked)
    }

    /** Inside a view that is its own listener (the popups) both call shapes wire the named views. */
    private class Popup(context: android.content.Context) : android.widget.FrameLayout(context), View.OnClickListener {
        val confirm = View(context)
        var clicks = 0
        fun wire() = applyDebouchingClickListener(this, confirm)
        /**
         * Only the view is passed; the test below expects the popup's own onClick to receive the
         * click.
         */
        fun wireViewsOnly() = applyDebouchingClickListener(confirm)
        override fun onClick(v: View) { clicks++ }
    }

    @Test
    fun popupFormsWireTheNamedViews() {
        val popup = Popup(context)
        popup.wire()
        assertTrue(popup.confirm.hasOnClickListeners())
        val other = Popup(context)
        other.wireViewsOnly()
        // Moves the clock clear of any earlier click in this process, so this one is not
        // swallowed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        other.confirm.performClick()
        assertEquals(1, other.clicks)
    }

    @Test
    fun mainButtonWaitsForEveryField() {
        val phone = EditText(context)
        val code = EditText(context)
        val submit = TextView(context)
        InputTextHelper.Builder().addView(phone).addView(code).setMain(submit).setAlpha(true).build()
        // With no text in any field the button is disabled, and setAlpha(true) dims it to 0.5.
        assertFalse(submit.isEnabled)
        assertEquals(0.5f, submit.alpha)
        phone.setText("13800000000")
        // One filled field is not enough; the button waits for every added field.
        assertFalse(submit.isEnabled)
        code.setText("1234")
        assertTrue(submit.isEnabled)
        assertEquals(1f, submit.alpha)
    }

    @Test
    fun countdownRefusesClicksUntilItEndsOrIsReset() {
        val view = CountdownView(context).apply { text = "获取验证码"; totalSecond = 3 }
        var sends = 0
        view.setOnClickListener { sends++ }
        // The first click is handled and starts the countdown; the second is refused while it
        // runs, so sends stays 1.
        assertTrue(view.performClick())
        assertFalse(view.performClick())
        assertEquals(1, sends)
        assertEquals("3秒", view.text.toString())
        // 3.1 s covers all three seconds, so the original text returns and clicks work again.
        idle(3100)
        assertEquals("获取验证码", view.text.toString())
        assertTrue(view.performClick())
        // The click above started a new countdown; resetState re-enables the view at once.
        view.resetState()
        assertTrue(view.isEnabled)
        assertEquals(2, sends)
    }
}
