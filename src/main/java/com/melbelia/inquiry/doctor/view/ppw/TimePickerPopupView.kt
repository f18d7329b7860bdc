/*
 * Puts a wheel time picker inside a bottom sheet and reports the chosen date through callbacks.
 * onCreate builds the picker into the popup's own container, limits it to the optional start and
 * end dates, preselects date, and shows it. Both wheel changes and the builder's select callback
 * write selectedDate. onClick calls cancelBlock, or calls returnData and then confirmBlock with
 * selectedDate, and dismisses in both cases.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.util.getColorInt
import com.lxj.xpopup.core.BottomPopupView

import java.util.Calendar
import java.util.Date

class TimePickerPopupView(
        context: Context,
        private val types: BooleanArray? = null,
        private val date: Date? = null,
        private val startDate: Date? = null,
        private val endDate: Date? = null,
        private val cancelBlock: (() -> Unit)? = null,
        private val confirmBlock: ((Date) -> Unit)? = null
) : BottomPopupView(context), View.OnClickListener {

    /**
     * Both lateinit fields are first assigned in onCreate, so onClick depends on onCreate having
     * run.
     */
    private lateinit var mTimePickerView: TimePickerView
    private lateinit var selectedDate: Date

    override fun onCreate() {
        super.onCreate()
        // types, when given, sets which wheels are shown; without it the picker keeps its built-in
        // set of columns.
        TimePickerBuilder(context) { date, _ ->
            selectedDate = date
        }.setLayoutRes(R.layout.pickerview_custom_time) {}
                .setTimeSelectChangeListener { date -> selectedDate = date }
                .apply { if (types != null) setType(types) }
                .setLabel("年", "月", "日", "点", "分", "")
                .setDividerColor(getColorInt(R.color._dcdde0))
                .setTextColorCenter(getColorInt(R.color._323233))
                .setTextColorOut(getColorInt(R.color._969799))
                .setContentTextSize(17)
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.5f)
                .setDecorView(findViewById<FrameLayout>(R.id.mFlTimePickerContainer))
                .setOutSideCancelable(false)
                .setRangDate(startDate?.let { Calendar.getInstance().apply { time = it } }, endDate?.let { Calendar.getInstance().apply { time = it } })
                .build().also {
                    mTimePickerView = it
                    mTimePickerView.setDate(date?.let { Calendar.getInstance().apply { time = it } })
                    // show(false) shows the picker without animation inside the decor view set
                    // above, not as a separate dialog.
                    mTimePickerView.show(false)
                }
        applyDebouchingClickListener(
                this,
                findViewById<TextView>(R.id.mTvTimePickerConfirm),
                findViewById<TextView>(R.id.mTvTimePickerCancel)
        )
    }

    override fun getImplLayoutId(): Int = R.layout.ppw_time_picker

    override fun onClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.mTvTimePickerCancel) -> cancelBlock?.invoke()
            findViewById<TextView>(R.id.mTvTimePickerConfirm) -> {
                // returnData sends the wheels' current value to the builder's select callback, so
                // selectedDate is set even if no wheel was moved before confirm.
                mTimePickerView.returnData()
                confirmBlock?.invoke(selectedDate)
            }
        }
        // Every tap dismisses the popup, even one on a view that matches neither button.
        dismiss()
    }
}
