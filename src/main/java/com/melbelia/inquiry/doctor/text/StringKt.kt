package com.melbelia.inquiry.doctor.text

import com.blankj.utilcode.util.NumberUtils
import com.blankj.utilcode.util.TimeUtils
import com.pelvatro.base.value.booleanValue
import com.pelvatro.base.value.toString
import java.util.Calendar

/**
 * Formats in the device's default time zone, so the same instant can give a different day on
 * another device.
 */
val Long.apiDate: String
    get() {
        return TimeUtils.millis2String(this, "yyyy-MM-dd")
    }

val String.apiMillis: Long
    get() {
        return TimeUtils.string2Millis(this, "yyyy-MM-dd")
    }

fun getLogisticsMillis(time: String): Long = TimeUtils.string2Millis(time, "yyyy-MM-dd HH:mm:ss")

// Age in years, compared by calendar year only
// For example, a birth date in December of last year already gives 1.
fun getApiAge(millis: Long): Int =
    TimeUtils.getValueByCalendarField(System.currentTimeMillis(), Calendar.YEAR) -
            TimeUtils.getValueByCalendarField(millis, Calendar.YEAR)

fun getApiAge(date: String): Int = getApiAge(date.apiMillis)

// Always two fraction digits, so 3.5 becomes "3.50".
fun getToPrice(price: Double): String = NumberUtils.format(price, 2)

fun getApiGender(gender: Int): String = gender.booleanValue.toString("男", "女")
