/*
 * Keeps overlay windows in a static map keyed by tag, with "default" used for a null tag. show()
 * builds the WindowManager parameters from the Builder, inflates the layout into a FloatLayout,
 * hands it to the OnInvokeView, adds it to the window and only then starts the animator on it.
 * dismissAppFloat takes the view out of the map and removes it from its window. FloatLayout moves
 * the window while the float is dragged.
 */
package com.lzf.easyfloat

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnInvokeView
import kotlin.math.hypot

/**
 * Stand-in for EasyFloat 1.3: an app-level float window (WindowManager overlay, which needs the
 * "draw over other apps" permission; without it the settings screen is opened and nothing shows).
 * The float can be dragged; with SidePattern.RESULT_HORIZONTAL it then slides to the nearer side.
 * Floats are kept by tag until dismissAppFloat(tag).
 */
class EasyFloat private constructor() {

    companion object {
        private const val DEFAULT_TAG = "default"
        private val floats = HashMap<String, View>()

        @JvmStatic
        fun with(context: Context): Builder = Builder(context.applicationContext)

        @JvmStatic
        @JvmOverloads
        fun dismissAppFloat(tag: String? = null) {
            val view = floats.remove(tag ?: DEFAULT_TAG) ?: return
            val windowManager = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            runCatching { windowManager.removeView(view) }
        }
    }

    class Builder internal constructor(private val context: Context) {
        private var layoutId = 0
        private var invokeView: OnInvokeView? = null
        private var showPattern = ShowPattern.ALL_TIME
        private var sidePattern: SidePattern? = null
        private var x = 0
        private var y = 0
        private var gravity = Gravity.TOP or Gravity.START
        private var tag: String? = null
        private var animator: Animator? = null

        @JvmOverloads
        fun setLayout(layoutId: Int, invokeView: OnInvokeView? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        /**
         * show() never reads the stored pattern, so a float stays on screen both inside and
         * outside the app. This stub's ShowPattern has only ALL_TIME, which EasyFloat also shows
         * at all times.
         */
        fun setShowPattern(showPattern: ShowPattern) = apply { this.showPattern = showPattern }

        fun setSidePattern(sidePattern: SidePattern) = apply { this.sidePattern = sidePattern }

        /** Offset in px from the gravity corner. */
        fun setLocation(x: Int, y: Int) = apply {
            this.x = x
            this.y = y
        }

        fun setGravity(gravity: Int) = apply { this.gravity = gravity }

        fun setTag(tag: String?) = apply { this.tag = tag }

        /** Played on the float's view when it shows; null: none. */
        fun setAppFloatAnimator(animator: Animator?) = apply { this.animator = animator }

        fun show() {
            val key = tag ?: DEFAULT_TAG
            if (floats.containsKey(key)) return
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                Log.w("EasyFloat", "no overlay permission: asking for it, float $key not shown")
                runCatching {
                    context.startActivity(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
                return
            }
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val params = WindowManager.LayoutParams().apply {
                @Suppress("DEPRECATION")
                type = if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_PHONE
                format = PixelFormat.RGBA_8888
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                gravity = this@Builder.gravity
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                x = this@Builder.x
                y = this@Builder.y
            }
            val root = FloatLayout(context, windowManager, params, sidePattern)
            LayoutInflater.from(context).inflate(layoutId, root, true)
            invokeView?.invoke(root)
            windowManager.addView(root, params)
            floats[key] = root
            animator?.apply {
                setTarget(root)
                start()
            }
        }
    }

    /** The float's root: moves the window while dragged, lets taps through to the children. */
    @SuppressLint("ViewConstructor")
    private class FloatLayout(
        context: Context,
        private val windowManager: WindowManager,
        private val params: WindowManager.LayoutParams,
        private val sidePattern: SidePattern?
    ) : FrameLayout(context) {
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0
        private var startY = 0
        private var dragging = false

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            track(ev)
            return dragging
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            track(event)
            return true
        }

        private fun track(ev: MotionEvent) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.rawX
                    downY = ev.rawY
                    startX = params.x
                    startY = params.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = ev.rawX - downX
                    val dy = ev.rawY - downY
                    if (!dragging && hypot(dx, dy) > touchSlop) dragging = true
                    if (dragging) {
                        params.x = startX + dx.toInt()
                        params.y = startY + dy.toInt()
                        windowManager.updateViewLayout(this, params)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (dragging && sidePattern == SidePattern.RESULT_HORIZONTAL) slideToSide()
                    dragging = false
                }
            }
        }

        private fun slideToSide() {
            val screenWidth = resources.displayMetrics.widthPixels
            val target = if (params.x + width / 2 < screenWidth / 2) 0 else screenWidth - width
            ValueAnimator.ofInt(params.x, target).apply {
                duration = 200
                addUpdateListener {
                    params.x = it.animatedValue as Int
                    if (isAttachedToWindow) windowManager.updateViewLayout(this@FloatLayout, params)
                }
                start()
            }
        }
    }
}
