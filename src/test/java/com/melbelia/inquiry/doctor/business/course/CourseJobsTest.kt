package com.melbelia.inquiry.doctor.business.course

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout
import com.google.gson.Gson
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Course
import com.melbelia.inquiry.doctor.business.CoursesFragment
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** 跟师传承: a course in review has its review cancelled (取消审核), from its details and from the list; courses initiated from their lessons. */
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
        // the screen closes a second after the app has the stand-in's answer, which may come later than the stand-in's change
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); details.isFinishing }
    }

    /** 跟师传承 tab, 全部 (J47): a course row's 取消审核, confirmed, cancels its review. */
    @Test
    fun cancelTheReviewOfACourseFromTheList() {
        signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<DslTabLayout>(R.id.mDtlMainTab).setCurrentItem(2)
        idle()
        val heritage = main.supportFragmentManager.fragments.first { it is HeritageWithTeachersFragment }
        val all = { heritage.childFragmentManager.fragments.firstOrNull { it is HeritageWithTeachersFragment.HeritageWithTeachersSubFragment }?.childFragmentManager?.fragments?.firstOrNull { it is CoursesFragment } }
        // the tab's pagers fill on a layout pass, which a frame brings
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); all()?.view != null }
        val list = all()!!.requireView().findViewById<RecyclerView>(R.id.mRvRefreshList)
        waitFor { (list.adapter?.itemCount ?: 0) == 2 }
        click(rows(list).mapNotNull { it.findViewById<TextView>(R.id.tvOption) }.single { it.text == "取消审核" })
        click(confirm())
        waitFor { inReview().isEmpty() }
    }

    /** The 确定 of the confirm popup shown last. */
    private fun confirm(): View {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        fun find(view: View): View? = if (view is TextView && view.text == "确定") view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(ShadowDialog.getLatestDialog().window!!.decorView)!!
    }

    /**
     * 课程目录 (C2, C3, J47): a lesson added, edited, sent for review, then the course re-initiated; each
     * new course keeps the lesson's picked times and its details list the lesson with its time and state.
     */
    @Test
    fun initiateEditAndReinitiateACourse() {
        signIn()
        val course = { id: String -> Gson().fromJson(call("/api/doctorCourse/getDetailForDoctor", json("id" to id.toLong())), Course::class.java) }
        fun send(draft: Course, lessons: (CourseCatalogActivity) -> Unit): String {
            val before = inReview()
            CourseCatalogActivity.start(draft)
            val catalog = next() as CourseCatalogActivity
            lessons(catalog)
            click(titleRight(catalog))
            waitFor { inReview().size > before.size }
            return (inReview() - before.toSet()).single().toString()
        }
        fun lesson(catalog: CourseCatalogActivity, open: View) {
            click(open)
            val lesson = next()
            if (lesson.findViewById<TextView>(R.id.tvLiveDate).text.isEmpty()) {
                type(lesson, R.id.etName, "第一讲")
                lesson.findViewById<TextView>(R.id.tvLiveDate).text = "2026-12-18"
                lesson.findViewById<TextView>(R.id.tvStartTime).text = "04:01:43"
                lesson.findViewById<TextView>(R.id.tvEndTime).text = "05:00:00"
            }
            click(titleRight(lesson))
            waitFor { lesson.isFinishing }
        }
        val first = send(course("147").copy(id = "")) { catalog ->
            lesson(catalog, catalog.findViewById(R.id.mViewAddCatalog))
            val list = catalog.findViewById<RecyclerView>(R.id.rvCatalog)
            waitFor { (list.adapter?.itemCount ?: 0) == 1 }
            lesson(catalog, rows(list)[0].findViewById(R.id.viewEdit))
        }
        val again = send(course(first)) { catalog ->
            waitFor { (catalog.findViewById<RecyclerView>(R.id.rvCatalog).adapter?.itemCount ?: 0) == 1 }
        }
        for (id in listOf(first, again)) {
            val item = call("/api/doctorCourseItem/getCourseItemList", json("courseId" to id.toLong(), "page" to 1)).asJsonArray[0].asJsonObject
            assertEquals("2026-12-18 04:01:43", item["startTime"].asString)
        }
        val details = open(HeritageWithTeachersDetailsActivity::class.java, Bundle().apply { putLong("id", again.toLong()) })
        waitFor { details.findViewById<ViewPager>(R.id.mVpHeritageWithTeachersDetailsContainer).adapter != null }
        details.findViewById<ViewPager>(R.id.mVpHeritageWithTeachersDetailsContainer).currentItem = 1
        val list = details.supportFragmentManager.fragments.first { it is CoursesFragment }.requireView().findViewById<RecyclerView>(R.id.mRvRefreshList)
        waitFor { (list.adapter?.itemCount ?: 0) == 1 }
        val row = rows(list)[0]
        assertEquals("直播时间: 2026-12-18 04:01-05:00", row.findViewById<TextView>(R.id.tvLiveTime).text.toString())
        assertEquals("审核中", row.findViewById<TextView>(R.id.tvStatus).text.toString())
    }
}
