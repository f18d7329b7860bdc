/*
 * Builds one StatusView per Gloading holder and reuses it for later statuses. getView takes the
 * gravity from the holder's GloadingData and passes the status to setStatus. setStatus shows or
 * hides the spinner, picks the text and sets the retry click. On success the view is GONE, so the
 * wrapped content shows through.
 */
package com.pelvatro.base.view.gloading

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.billy.android.loading.Gloading

/**
 * The standard status views: loading (spinner), load failed (tap to retry), empty. On success no
 * view covers the content. Subclasses add their own statuses and call super for the rest.
 */
open class SimpleGloadingAdapter : Gloading.Adapter {

    override fun getView(holder: Gloading.Holder, convertView: View?, status: Int): View {
        val data = holder.data as? GloadingData
        // A convertView that is a StatusView is reused; anything else is replaced by a new one
        // tied to this holder.
        val view = (convertView as? StatusView) ?: StatusView(holder)
        // Without data, content sits near the top, centred horizontally.
        view.gravity = (data?.gravity ?: (Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        view.setStatus(status)
        return view
    }

    class StatusView(private val holder: Gloading.Holder) : LinearLayout(holder.context) {
        private val progress = ProgressBar(context)
        private val text = TextView(context).apply {
            setTextColor(Color.parseColor("#969799"))
            textSize = 14f
        }

        init {
            orientation = VERTICAL
            setBackgroundColor(Color.WHITE)
            // 48dp in px, for example 144 at density 3; the top padding is twice that.
            val pad = (48 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad * 2, pad, pad)
            addView(progress)
            addView(text)
        }

        fun setStatus(status: Int) {
            visibility = if (status == Gloading.STATUS_LOAD_SUCCESS) GONE else VISIBLE
            progress.visibility = if (status == Gloading.STATUS_LOADING) VISIBLE else GONE
            text.text = when (status) {
                Gloading.STATUS_LOADING -> "加载中..."
                Gloading.STATUS_LOAD_FAILED -> "加载失败，点击重试"
                Gloading.STATUS_EMPTY_DATA -> "暂无数据"
                else -> ""
            }
            // Only the failed status runs the holder's retry task; every other status clears the
            // listener.
            setOnClickListener(
                if (status == Gloading.STATUS_LOAD_FAILED) OnClickListener { holder.retryTask?.run() } else null
            )
            // setOnClickListener(null) does not reset clickability, so it is set explicitly. A
            // clickable cover keeps taps from reaching the content underneath.
            isClickable = status != Gloading.STATUS_LOAD_SUCCESS
        }
    }
}
