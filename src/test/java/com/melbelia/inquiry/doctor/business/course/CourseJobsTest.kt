package com.melbelia.inquiry.doctor.business.course

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.DslTabLayout
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.CoursesFragment
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** 跟师传承详情: a course in review has its review cancelled (取消审核); a course's catalog lists its items. */
class CourseJobsTest : ScreenJobs() {

    private fun inReview() = call("/api/doctorCourse/getDoctorList", json("status" to 1, "page" to 1))
        .asJsonArray.map { it.asJsonObject["id"].asInt }

    @Test
    fun cancelTheReviewOfACourse() {
        signIn()
        assertEquals(listOf(147), inReview())
        val details = open(HeritageWithTeachersDetailsActivity::class.java, Bundle().apply { putLong("id", 147L) })
        val next = details.findViewById<TextView>(R.id.tvNext)
        waitFor { next.text == "取消审核" }
        click(next)
        waitFor { inReview().isEmpty() }
        // the screen closes a second after the stand-in answers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { details.isFinishing }
    }

    @Test
    fun theCatalogOfACourseListsItsItems() {
        signIn()
        val details = open(HeritageWithTeachersDetailsActivity::class.java, Bundle().apply { putLong("id", 145L) })
        waitFor { details.supportFragmentManager.fragments.any { it is CoursesFragment } }
        details.findViewById<DslTabLayout>(R.id.mDtlHeritageWithTeachersDetails).setCurrentItem(1)
        val catalog = details.supportFragmentManager.fragments.first { it is CoursesFragment }
        val list = { catalog.requireView().findViewById<RecyclerView>(R.id.mRvRefreshList) }
        waitFor { rows(list()).any { it.findViewById<TextView>(R.id.tvLiveTime)?.text == "直播时间: 2024-06-01 19:00-20:30" } }
    }
}
