/*
 * Collects a course entry's name, date, start time and end time, then saves them into a Live
 * object and posts it as an event. `start` stores the Live in the companion and opens the screen.
 * `initView` uses a non-empty name to switch to edit mode and prefill the fields. Picker pop-ups
 * fill the date and time text views. The save click copies those texts back into the same shared
 * Live before finishing.
 */
package com.melbelia.inquiry.doctor.business.course

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Live
import com.melbelia.inquiry.doctor.util.generateSaveTextView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.melbelia.inquiry.doctor.view.ppw.TimePickerPopupView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.rxjava.RxJavaBaseTitleActivity
import com.pelvatro.base.util.LiveEventBusHelper
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_initiate_course_catalog.*
import java.text.SimpleDateFormat

class InitiateCourseCatalogActivity : RxJavaBaseTitleActivity<String>(){

    companion object {
        /**
         * The Live is held in the companion, so it outlives any single screen. Each `start` call
         * replaces it; otherwise it keeps whatever the last `start` or save left in it.
         */
        private var live = Live()
        fun start(live: Live) {
            this.live = live
            ActivityUtils.startActivity(InitiateCourseCatalogActivity::class.java)
        }
    }

    override fun bindLayout(): Int = R.layout.activity_initiate_course_catalog

    override fun bindTitle(): CharSequence = "课程目录"

    /**
     * Set only in `initView`, from whether the passed Live already has a name. It selects which
     * event key the save posts.
     */
    private var isEdit = false


    private lateinit var mTvSave: TextView

    override fun initData(extras: Bundle?) {

    }


    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        mTvSave = generateSaveTextView
        mLlTitleRight.addView(mTvSave)

        // Stored times have the form "date time", as built at 132. So `substringAfter(" ")` shows
        // only the time part, turning "D 10:00:00" into "10:00:00". A value with no space is shown
        // whole.
        if (live.name !="") {
            isEdit =true
            etName.setText(live.name)
            tvNameNum.text = "${etName.text.length}/20"
            tvLiveDate.text = live.liveDate
            tvStartTime.text = live.startTime.substringAfter(" ")
            tvEndTime.text = live.endTime.substringAfter(" ")
        }

        etName.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Keeps the counter in step as the user types. A null sequence would show as
                // "null/20".
                tvNameNum.text = "${s?.length}/20"
            }

        })

        // Routes clicks on these four views to `onDebouchingClick` below.
        debouchingClick.applyDebouchingClickListener(tvLiveDate,tvStartTime,tvEndTime,mTvSave)



    }

    /**
     * Emits no items, so this stream never delivers data to `businessNext`.
     */
    override fun getObservable(): Observable<String> = Observable.empty()

    override fun businessNext(data: String) {

    }

    override fun onDebouchingClick(view: View) {
        when(view){
            tvLiveDate ->{
                // Date picker. On confirm it writes the date in yyyy-MM-dd form to `tvLiveDate`,
                // which the save copies into `live.liveDate`.
                TimePickerPopupView(this, booleanArrayOf(true, true, true, false, false, false),
                        date = TimeUtils.getNowDate(),
                        endDate = TimeUtils.string2Date("2050-12-31 00:00:00"),
                        confirmBlock = {
                            tvLiveDate.text = TimeUtils.date2String(it, SimpleDateFormat("yyyy-MM-dd"))
                        }).run {
                    PopupViewHelper.show(this@InitiateCourseCatalogActivity, this)
                }
            }
            tvStartTime ->{
                // The time label holds only HH:mm:ss. The date is joined to it only when saving.
                TimePickerPopupView(this, booleanArrayOf(false, false, false, true, true, false),
                        date =TimeUtils.getNowDate(),
                        endDate = TimeUtils.string2Date("2050-12-31 00:00:00"),
                        confirmBlock = {
                            tvStartTime.text = TimeUtils.date2String(it, SimpleDateFormat("HH:mm:ss"))
                        }).run {
                    PopupViewHelper.show(this@InitiateCourseCatalogActivity, this)
                }
            }
            tvEndTime ->{
                TimePickerPopupView(this, booleanArrayOf(false, false, false, true, true, false),
                        date = TimeUtils.getNowDate(),
                        endDate = TimeUtils.string2Date("2050-12-31 00:00:00"),
                        confirmBlock = {
                            tvEndTime.text = TimeUtils.date2String(it, SimpleDateFormat("HH:mm:ss"))
                        }).run {
                    PopupViewHelper.show(this@InitiateCourseCatalogActivity, this)
                }
            }
            // The name is checked before it is written into live; each later field is written
            // before its own check. A later failed check returns with the earlier fields already
            // changed on the shared object.
            mTvSave->{
                if (etName.text.isEmpty()){
                    showShortToast("请输入课程目录")
                    return
                }
                live.name = etName.text.toString()
                live.liveDate = tvLiveDate.text.toString()
                if (live.liveDate.isEmpty()){
                    showShortToast("请选择直播日期")
                    return
                }
                // Date and time are joined with one space. For example, "D" and "10:00:00" give "D
                // 10:00:00". If the time is still empty, "D " is stored before the check below
                // returns.
                live.startTime = live.liveDate +" " + tvStartTime.text.toString()
                if (tvStartTime.text.isEmpty()){
                    showShortToast("请选择直播开始时间段")
                    return
                }
                live.endTime = live.liveDate +" " + tvEndTime.text.toString()
                if (tvEndTime.text.isEmpty()){
                    showShortToast("请选择直播结束时间段")
                    return
                }

                // The event carries the same companion-held Live that was just filled in. Edit
                // mode and new entries post under different keys.
                finish()
                if (isEdit) LiveEventBusHelper.postEvent("2027",live) else LiveEventBusHelper.postEvent("2026", live)

            }
        }
    }



}
