/*
 * Lets a user pick one date from a 31-day calendar strip and any number of hour slots from 06:00
 * to 24:00, then set one maxUserNum value shared by all picked hours and save it. Checking a date
 * in CalendarAdapter stores it in the year, month and day strings, loads that date's WorkTime
 * list, rebuilds the hour grid through setNewData and clears earlier picks. Checking an hour
 * fetches its WorkTime into addList, and unchecking it removes that record. The add, reduce and
 * save buttons write the displayed count into every entry of addList. Saving sends entries with id
 * 0 as new records and the rest as updates, then closes the screen.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorWorkTimeApi
import com.melbelia.inquiry.doctor.api.request.UpdateWorkTime
import com.melbelia.inquiry.doctor.api.response.WorkTime
import com.melbelia.inquiry.doctor.util.generateSaveTextView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.rxjava.RxJavaBaseTitleActivity
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.util.Checker
import com.pelvatro.base.view.recyclerview.GridSpaceItemDecoration
import com.luwei.checkhelper.MultiCheckHelper
import com.luwei.checkhelper.SingleCheckHelper

import io.reactivex.Observable

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_diagnosing_management.*
import kotlinx.coroutines.Job

class DiagnosingManagementActivity : RxJavaBaseTitleActivity<String>() {
    // 当前时间 小时
    var nowHour: Int = 0
    /**
     * Number of blank cells placed before the first real date so that dates line up under their
     * weekday column; computeDatesInCalendar sets it, and it is 0 when today is a Sunday.
     */
    var preMonthDayNum: Int = 0
    /**
     * year, month and day start as literals and are overwritten with today's date in setAdapter;
     * month is overwritten again with the chosen date's month on each date check, while year and
     * day keep today's values for the is-today test.
     */
    var year: Int = 2020
    var month: Int = 9
    var day: Int = 15
    /**
     * Parts of the chosen date as text; dayString stays empty until a date is checked, and while
     * it is empty, hour checks fetch nothing.
     */
    var yearString: String = ""
    var monthString: String = ""
    var dayString: String = ""
    /**
     * Time text of the most recently checked hour, such as "08:00"; getPeopleNumber reads only the
     * part before the colon.
     */
    var hourString: String = ""
    /**
     * WorkTime records for the checked hours of the chosen date, in the order their responses
     * arrive; the add, reduce and save actions write one shared maxUserNum into all of them.
     */
    var addList: MutableList<WorkTime> = mutableListOf()
    /**
     * Latest coroutine launched by this screen; a date check and savePeopleNumber cancel it before
     * starting their own.
     */
    var job: Job? = null
    /** Hour requests of the selected date; choosing another date cancels them. */
    private val peopleNumberJobs = mutableListOf<Job>()
    /**
     * Builds the query from the chosen date and hourString, fetches that hour's WorkTime and
     * appends it to addList; for example, yearString "2020", month 9, dayString "5" and hourString
     * "08:00" give date "2020-09-05" and clockTime 8.
     */
    fun getPeopleNumber(block: () -> Unit) {
        // Each checked hour gets its own request, so a quick second check does not drop the first.
        job = launch {
            val work = UpdateWorkTime(
                "",
                0,
                0,
                0
            )
            // dayString is padded in place, so later calls see "05" and the startsWith check stops
            // a second zero from being added.
            if (!dayString.startsWith("0") && dayString.toInt() < 10) {
                dayString = "0${dayString}"
            }
            // The month part comes from the Int month, not monthString, so it needs its own
            // two-digit step.
            if (month < 10) {
                work.date = "${yearString}-0${month}-${dayString}"
            } else {
                work.date = "${yearString}-${month}-${dayString}"
            }
            work.clockTime = hourString.split(":")[0].toInt()
            var getWorkTime = DoctorWorkTimeApi.getWorkTime(work).await()
            // The record is appended only after the response arrives, so when several hours are
            // checked quickly, the list order follows the order of the responses.
            addList.add(getWorkTime)
            block()
            Log.e("getPeopleNumberAddList", addList.size.toString())
            // Only the first record to arrive sets the displayed count; if 08:00 returns 3 and
            // 09:00 later returns 5, the display stays 3, and saving then writes 3 into both.
            if (addList.size == 1) {
                tvPeopleNumber.text = getWorkTime.maxUserNum.toString()
            }

        }.also { peopleNumberJobs += it }

    }


    /**
     * Removes the first addList record whose clockTime equals the hour in cancelHour, so "09:00"
     * removes the record with clockTime 9; no match leaves the list unchanged.
     */
    fun removeTime(cancelHour: String) {
        var split = cancelHour.split(":")
        var hour = split[0].toInt()
        for (add in addList) {
            if (add.clockTime == hour) {
                addList.remove(add)
                // Leaving the loop right after remove stops iteration over a list that has just
                // changed, which would otherwise throw ConcurrentModificationException on the
                // ArrayList behind mutableListOf.
                break
            }
        }
        // With no hours left the display drops to 0; otherwise it keeps its value, even if the
        // removed record was the one that set it.
        if (addList.isEmpty()) {
            tvPeopleNumber.text = 0.toString()
        }
    }

    private lateinit var mSaveTextView: TextView
    /**
     * Splits addList by id: records with id 0 are sent as new UpdateWorkTime entries, and all
     * others are sent whole as updates.
     */
    private fun savePeopleNumber(block: () -> Unit) {
        job?.cancel()
        job = launch {
            var workList = mutableListOf<UpdateWorkTime>()
            var workListUpdate = mutableListOf<WorkTime>()
            for (add in addList) {
                if (add.id == 0L) {
                    workList.add(
                        UpdateWorkTime(
                            add.date,
                            add.clockTime,
                            add.maxUserNum,
                            add.remainNum
                        )
                    )
                } else {
                    workListUpdate.add(add)
                }
            }
            // The update call is awaited before new records are sent, so the create call starts
            // only after the update call returns.
            DoctorWorkTimeApi.saveDoctorWorkTime(workListUpdate).await()
            DoctorWorkTimeApi.saveNewDoctorWorkTime(workList).await()
            showShortToast("已保存咨询设置")
            // finish runs before block, so the screen is already closing when the callback is
            // called.
            finish()
            block()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_diagnosing_management
    }

    companion object {
        fun start() {
            ActivityUtils.startActivity(DiagnosingManagementActivity::class.java)
        }
    }

    override fun bindTitle(): CharSequence {
        return "咨询管理"
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        // The save text view goes into the title bar's right area and is one of three views routed
        // to onDebouchingClick.
        mSaveTextView = generateSaveTextView
        mLlTitleRight.addView(mSaveTextView)

        setAdapter()
        debouchingClick.applyDebouchingClickListener(mSaveTextView, btn_add, btn_reduce)
    }

    /**
     * One cell of the hour grid; time uses the form "HH:00", from "06:00" to "24:00".
     */
    data class DiagnosingManagementTime(
        // 时间
        val time: String = "06:00",
        // 类型：past 或 future
        val itemType: String,
        // 选中
        var select: Boolean = false
    )

    inner class DiagnosingManagementTimeAdapter(
        layoutResId: Int = R.layout.item_diagnosing_management,
        data: MutableList<DiagnosingManagementTime>? = null
    ) : BaseQuickAdapter<DiagnosingManagementTime, BaseViewHolder>(
        layoutResId, data
    ) {
        /**
         * The check callback records the hour and fetches it only once a date has been chosen; the
         * uncheck callback drops the matching record from addList.
         */
        val multiCheckHelper: MultiCheckHelper = MultiCheckHelper().apply {
                register(DiagnosingManagementTime::class.java, Checker({ data, helper ->
                    //选中
                    hourString = data.time
                    if (dayString != "") {
                        getPeopleNumber {
                        }

                    }

                    helper.itemView.isSelected = true
                }, { data, helper ->
                    //未选中
                    removeTime(data.time)
                    helper.itemView.isSelected = false
                }))
            }

        override fun convert(helper: BaseViewHolder, item: DiagnosingManagementTime) {
            // Past hours are not bound to the check helper, so they show grey text and take no
            // part in checking.
            if (item.itemType == "past") {
                helper.setTextColor(R.id.mTvDiagnosingManagement, R.color._e0e0e0)
            } else {
                multiCheckHelper.bind(item, helper, helper.itemView)
            }
            // isSelected is set after bind, so on every rebind the cell's selected look comes from
            // item.select.
            helper.itemView.isSelected = item.select
            helper.setText(R.id.mTvDiagnosingManagement, item.time)
        }
    }


    inner class CalendarAdapter(
        layoutResId: Int = R.layout.listitem_calendar_view,
        data: MutableList<DiagnosingManagementCalendar>? = null
    ) : BaseQuickAdapter<DiagnosingManagementCalendar, BaseViewHolder>(
        layoutResId, data
    ) {
        /**
         * Single choice among dates; the check callback reloads the hour grid for the chosen date
         * and resets all hour picks.
         */
        val checkHelper: SingleCheckHelper = SingleCheckHelper()
            .apply {
            register(DiagnosingManagementCalendar::class.java, Checker({ data, helper ->
                yearString = data.calendar.getValue("year").toString()
                monthString = data.calendar.getValue("month").toString()
                dayString = data.calendar.getValue("date").toString()
                // The cast holds because only "this" and "next" dates are bound to the helper, and
                // those maps store month as an Int; blank placeholders hold empty strings.
                month = data.calendar.getValue("month") as Int
                showDialogLoading("")
                // Hour requests and the previous job belong to the old date, so they are cancelled
                // before the new request starts.
                peopleNumberJobs.forEach { it.cancel() }
                peopleNumberJobs.clear()
                job?.cancel()
                job = launch(
                    onFinally = { hideDialogLoading() }
                ) {
                    // Month and day are padded to two digits, so month "9" and day "5" give
                    // "2020-09-05".
                    val monthText = if (monthString.length == 1) {
                        "0${monthString}"
                    } else {
                        monthString
                    }
                    val dayText = if (dayString.length == 1) {
                        "0${dayString}"
                    } else {
                        dayString
                    }
                    var getWorkTimeList =
                        DoctorWorkTimeApi.getWorkTimeListOfDate("${yearString}-${monthText}-${dayText}")
                            .await()

                    // A "this" date always lies in the current month, so matching today's day and
                    // year identifies today; then hours before nowHour are greyed (nowHour 14
                    // greys 06:00 to 13:00), while every other date starts its selectable hours at
                    // 06:00.
                    if (day.toString() == dayString && year.toString() == yearString && data.calendar.getValue("property") == "this") {
                        setNewData(nowHour, getWorkTimeList)
                    } else {
                        setNewData(6, getWorkTimeList)
                    }
                    // Selections belong to the previous date, so they are cleared along with the
                    // hour and the hours' checks.
                    diagnosingManagementTimeAdapter.multiCheckHelper.unCheckAll(diagnosingManagementTimeAdapter)
                    addList.clear()
                    hourString = ""
                    if (hourString != "") {
                        getPeopleNumber {

                        }
                    }

                    // The date is marked selected only after its list has loaded and the hour grid
                    // has been rebuilt.
                    helper.itemView.isSelected = true
                }
            }, { _, helper ->
                helper.itemView.isSelected = false
            }))
            setCanCancel(false)
        }

        override fun convert(holder: BaseViewHolder, item: DiagnosingManagementCalendar) {
            // Only "this" and "next" dates are bound to the check helper; "this_before" cells are
            // blank fillers with empty text.
            val property = item.calendar.getValue("property").toString()
            if ("this" != property && "next" != property) {
                // 占位的空白日期
                holder.setTextColor(R.id.txtDate, R.color._e0e0e0)
            } else {
                // 可选的日期
                checkHelper.bind(item, holder, holder.itemView)
            }
            holder.setText(R.id.txtDate, item.calendar.getValue("date").toString())
        }
    }

    private lateinit var diagnosingManagementTimeAdapter: DiagnosingManagementTimeAdapter
    /**
     * Builds the 19 hour cells from 06:00 to 24:00: hours before hour are "past" and the rest
     * "future"; hour 14 gives 8 past and 11 future, and any hour at or below 6 gives 19 future
     * cells.
     */
    fun setNewData(hour: Int, list: List<WorkTime> = mutableListOf()) {
        val past: MutableList<DiagnosingManagementTime> = (6 until hour).map {
            if (it < 10) {
                DiagnosingManagementTime(
                    "0$it:00",
                    "past"
                )
            } else {
                DiagnosingManagementTime(
                    "$it:00",
                    "past"
                )
            }
        }.toMutableList()
        val future: List<DiagnosingManagementTime> = (maxOf(hour, 6)..24).map {
            if (it < 10) {
                DiagnosingManagementTime(
                    "0$it:00",
                    "future"
                )
            } else {
                DiagnosingManagementTime(
                    "$it:00",
                    "future"
                )
            }
        }
        past.addAll(future)
        // The mapping assumes one WorkTime per hour from 6 to 24 in order. Slot i is hour 6 + i,
        // since the future range never starts below 6.
        if(list.size==19){
            for (number in 6..24) {
                // A cell is marked selected when that hour's maxUserNum is above 0; a list of any
                // other size leaves all cells unselected.
                past.get(number - 6).select = list.get(number - 6).maxUserNum>0
            }
        }
        diagnosingManagementTimeAdapter.setNewInstance(past)
    }

    private fun setAdapter() {
        diagnosingManagementTimeAdapter = DiagnosingManagementTimeAdapter()
        this.mRvDiagnosingManagementTime.apply {
            // Five columns with vertical scrolling turned off, so the 19 hours sit in four fixed
            // rows.
            this.layoutManager = object : GridLayoutManager(
                this@DiagnosingManagementActivity,
                5
            ){
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            this.adapter = diagnosingManagementTimeAdapter
            val itemDecoration =
                GridSpaceItemDecoration(
                    pt2px(
                        12f
                    ), false
                ).setEndFromSize(0)
            addItemDecoration(itemDecoration)
        }
        val instance = Calendar.getInstance()
        // nowHour is read once when the screen is built and is not refreshed, so greying of
        // today's hours follows the hour at which the screen opened.
        nowHour = instance.get(Calendar.HOUR_OF_DAY)
        Log.e("什么时间了", "" + nowHour)
        // Before any date is chosen, every hour is shown as future with nothing selected.
        this.setNewData(6)
        // 日历适配器
        calendarAdapter =  CalendarAdapter()
        this.gvCalendar.apply {
            // Seven columns, so the blank leading cells from computeDatesInCalendar shift each
            // date under its weekday, with Sunday in the first column.
            this.layoutManager = object : GridLayoutManager(this@DiagnosingManagementActivity, 7){
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            this.adapter = calendarAdapter
            val itemDecoration =
                GridSpaceItemDecoration(
                    pt2px(
                        12f
                    ), false
                ).setEndFromSize(0)
            addItemDecoration(itemDecoration)


        }
        year = instance.get(Calendar.YEAR)
        // 注意，Calendar 的 MONTH 需要+ 1 才是当前月
        month = instance.get(Calendar.MONTH) + 1
        day = instance.get(Calendar.DAY_OF_MONTH)
        Log.e("时间", "${year}:${month}:${day}")
        //               获取日历显示的所有日期
        val datesInCalendar = computeDatesInCalendar(year, month, day)
        val calendarDataList = datesInCalendar.map { it ->
            DiagnosingManagementCalendar(
                it
            )
        }.toMutableList()
        calendarAdapter.setNewInstance(calendarDataList)

    }

    override fun initData(extras: Bundle?) {
    }

    private lateinit var calendarAdapter: CalendarAdapter
    /**
     * Each map holds "date", "month", "year" and "property"; property is "this_before" for blanks,
     * "this" for the current month and "next" for the following month.
     */
    data class DiagnosingManagementCalendar(
        // 数据
        val calendar: Map<String, Any>
    )
    override fun onDebouchingClick(view: View) {
        when (view) {
            // Increments the displayed count and writes it into every picked hour; without a
            // picked hour only a toast is shown.
            btn_add -> {
                // 加
                if (addList.isNotEmpty()) {
                    var add = tvPeopleNumber.text.toString().toInt() + 1
                    tvPeopleNumber.text = add.toString()
                    for (work in addList) {
                        work.maxUserNum = add
                    }
                } else {
                    showShortToast("请选择咨询时间")
                }

            }
            btn_reduce -> {
                // 减
                if (addList.isNotEmpty()) {
                    // The count never goes below 0: at 0 it stays 0.
                    var remove = tvPeopleNumber.text.toString().toInt()
                    if (remove != 0) {
                        remove -= 1
                    }
                    tvPeopleNumber.text = remove.toString()
                    for (add in addList) {
                        add.maxUserNum = remove
                    }
                } else {
                    showShortToast("请选择咨询时间")
                }
            }
            mSaveTextView -> {
                // The displayed count is copied into all records again before saving, so every
                // picked hour is saved with the same value.
                if (addList.size != 0) {
                    var toInt = tvPeopleNumber.text.toString().toInt()
                    for (add in addList) {
                        add.maxUserNum = toInt
                    }
                    // 保存
                    savePeopleNumber {

                    }
                } else {
                    showShortToast("请选择咨询时间")
                }

            }
        }
    }


    /**
     * Observable.empty() completes without emitting, so businessNext never receives an item.
     */
    override fun getObservable(): Observable<String> {
        return Observable.empty()
    }

    override fun businessNext(data: String) {

    }

    /**
     * 获取从给定日期起日历显示的所有日期。（之前以空白补齐到所在星期；本月剩余日期之后显示下月日期，共31天）
     * @param year
     * 要显示日历的年份
     * @param month
     * 要显示日历的月份
     * @param date
     * 日历开始的日期
     */
    private fun computeDatesInCalendar(
            year: Int,
            month: Int,
            date: Int
    ): List<Map<String, Any>> {
        // 计算日历显示的所有日期
        val dates =
            ArrayList<Map<String, Any>>()
        // Days left in this month, counting today; 15 September 2020 gives 30 - 15 + 1 = 16.
        val thisMonthDayNum = computeMonthDayCount(year, month) - date + 1
        // computeWeekNum returns 1 for Monday through 7 for Sunday; modulo 7 turns Sunday into 0
        // and keeps Monday to Saturday as 1 to 6. 15 September 2020 is a Tuesday, so 2 blanks come
        // first.
        preMonthDayNum = computeWeekNum(year, month, date) % 7
        Log.e("现在是周几", preMonthDayNum.toString())
        val preYear = if (month == 1) year - 1 else year
        val preMonth = if (month == 1) 12 else month - 1
        val preMonthMayDayNum = computeMonthDayCount(preYear, preMonth)
        // 计算下个月的日历显示的天数
        val nextMonthMayDayNum = 31 - thisMonthDayNum
        for (i in 0 until preMonthDayNum) {
            dates.add(mapOf("date" to "","month" to "","year" to "", "property" to "this_before"))
        }
        // 将本月剩余的日期存入List集合中
        for (i in 0 until thisMonthDayNum) {
            val day: MutableMap<String, Any> = linkedMapOf("date" to (date + i), "month" to month, "year" to year , "property" to "this")
            dates.add(day)
        }

        // 将下月的日期存入List集合中
        for (i in 0 until nextMonthMayDayNum) {
            // month % 12 + 1 wraps December to January, and the year is then moved up by one.
            val nextMonth = month % 12 + 1
            val day: MutableMap<String, Any> = linkedMapOf(
                "date" to (i + 1),
                "month" to (nextMonth),
                "year" to (if (nextMonth == 1) year + 1 else year),
                "property" to "next")
            dates.add(day)
        }

        return dates
    }

    /**
     * 判断是否是闰年
     *
     * @param year
     * 年份
     * @return
     */
    private fun isLeapYear(year: Int): Boolean {
        // 如果该年份能被4整除，但不能被100整除，则是闰年
        // 如果该年份能够被400整除，也是闰年。
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0
    }

    /**
     * 根据给出的年份、月份来计算这个月有多少天
     *
     * @param year
     * @param month
     * @return 返回这个月有多少天，如果不是一个正确的月份，返回-1
     */
    private fun computeMonthDayCount(year: Int, month: Int): Int {
        // Here it is called only with months from 1 to 12, so the -1 branch is not reached.
        return when (month) {
            4, 6, 9, 11 -> 30
            2 ->  if (isLeapYear(year)) 29 else 28
            1, 3, 5, 7, 8, 10, 12 -> 31
            else -> -1
        }
    }

    /**
     * 根据给出的年月日计算是星期几，返回一个星期的第几天的int值，范围是1-7，1表示星期一 2表示星期二...
     *
     * @param year
     * @param month 取值范围：1-12
     * @param date 取值范围：1-31
     * @return 返回一个星期的第几天的int值，范围是1-7，1表示星期一 2表示星期二...
     */
    private fun computeWeekNum(year: Int, month: Int, date: Int): Int {
        var month = month
        var year = year
        // January and February are counted as months 13 and 14 of the previous year, so the leap
        // day falls at the end of the counted year.
        val isBigMonth = month == 1 || month == 2
        if (isBigMonth) {
            month += 12
        }
        if (isBigMonth) {
            year -= 1
        }
        // For 1 January 2021, this is month 13 of 2020: 1 + 26 + 8 + 2020 - 20 + 505 + 5 = 2545,
        // 2545 % 7 = 4, and adding 1 gives 5, a Friday.
        return (date + month * 2 + (month + 1) * 3 / 5 + year - year / 100 + year / 4 + year / 400) % 7 + 1
    }
}
