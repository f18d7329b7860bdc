/*
 * Extension properties that convert epoch milliseconds and date strings to and from fixed-pattern
 * API text, and that derive ages and two-decimal prices, using utilcode's TimeUtils and
 * NumberUtils.
 */
package com.melbelia.inquiry.doctor.text

import com.blankj.utilcode.util.NumberUtils
import com.blankj.utilcode.util.TimeUtils
import com.pelvatro.base.value.booleanValue
import com.pelvatro.base.value.toString
import java.util.Calendar

val Long.apiDate: String
    get() {
        return TimeUtils.millis2String(this, "yyyy-MM-dd")
    }

val String.apiMillis: Long
    get() {
        return TimeUtils.string2Millis(this, "yyyy-MM-dd")
    }

val String.logisticsMillis: Long
    get() {
        return TimeUtils.string2Millis(this, "yyyy-MM-dd HH:mm:ss")
    }

// Age in years, compared by calendar year only
val Long.apiAge: Int
    get() {
        // Only the year fields are subtracted, so a birth year two below the current year gives 2
        // even if the birthday has not come yet.
        return TimeUtils.getValueByCalendarField(System.currentTimeMillis(), Calendar.YEAR) -
                TimeUtils.getValueByCalendarField(this, Calendar.YEAR)
    }

val String.apiAge: Int
    get() {
        return apiMillis.apiAge
    }

val Double.toPrice: String
    get() {
        return NumberUtils.format(this, 2)
    }

val Int.apiGender: String
    get() {
        return booleanValue.toString("男", "女")
    }
