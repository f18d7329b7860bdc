package com.melbelia.inquiry.doctor.business.course

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.angcyo.tablayout.DslTabLayout
import com.google.gson.Gson
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Course
import com.melbelia.inquiry.doctor.app.App
import com.melbelia.inquiry.doctor.business.CoursesFragment
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.business.live.LiveActivity
import com.melbelia.inquiry.doctor.business.live.minimise
import com.melbelia.inquiry.doctor.business.live.pushedTo
import com.melbelia.inquiry.doctor.business.live.say
import com.melbelia.inquiry.doctor.business.other.ScreenJobs
import com.pelvatro.base.latestToastText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** 跟师传承: a course in review has its review cancelled (取消审核), from its details and from the list; courses initiated from their lessons;
 *  a refused course re-initiated; a lesson's live broadcast, re-entered and ended. */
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

    /** A price of only "." on the start-course form is refused with the price prompt. */
    @Test
    fun aPriceOfOnlyAPointIsRefused() {
        signIn()
        val form = open(StartCourseActivity::class.java)
        type(form, R.id.etTitle, "伤寒论")
        type(form, R.id.etPrice, ".")
        click(titleRight(form))
        assertEquals("请输入跟师传承价格", latestToastText())
        assertFalse(form.isFinishing)
    }

    /** A course's details: its lessons' count, those not yet live, and the first start to the last end. */
    @Test
    fun theDetailsOfACourseSumUpItsLessons() {
        signIn()
        val details = open(HeritageWithTeachersDetailsActivity::class.java, Bundle().apply { putLong("id", 145L) })
        waitFor { details.findViewById<TextView>(R.id.tvTitle).text == "伤寒论精讲" }
        assertEquals(listOf("1", "1", "2024-06-01 19:00:00---2024-06-01 20:30:00"),
            listOf(R.id.tvItemCount, R.id.tvUnLiveCount, R.id.tvTime).map { details.findViewById<TextView>(it).text.toString() })
    }

    /** The 全部 list of the 跟师传承 tab, once its three seeded courses show. */
    private fun allCourses(): RecyclerView {
        val main = open(MainActivity::class.java)
        main.findViewById<DslTabLayout>(R.id.mDtlMainTab).setCurrentItem(2)
        idle()
        val heritage = main.supportFragmentManager.fragments.first { it is HeritageWithTeachersFragment }
        val all = { heritage.childFragmentManager.fragments.firstOrNull { it is HeritageWithTeachersFragment.HeritageWithTeachersSubFragment }?.childFragmentManager?.fragments?.firstOrNull { it is CoursesFragment } }
        // the tab's pagers fill on a layout pass, which a frame brings
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); all()?.view != null }
        val list = all()!!.requireView().findViewById<RecyclerView>(R.id.mRvRefreshList)
        waitFor { (list.adapter?.itemCount ?: 0) == 3 }
        return list
    }

    /** The row option of the course list [list] that reads [text]. */
    private fun option(list: RecyclerView, text: String) = rows(list).mapNotNull { it.findViewById<TextView>(R.id.tvOption) }.single { it.text == text }

    /** 跟师传承 tab, 全部: a course row's 取消审核, confirmed, cancels its review. */
    @Test
    fun cancelTheReviewOfACourseFromTheList() {
        signIn()
        click(option(allCourses(), "取消审核"))
        click(confirm())
        waitFor { inReview().isEmpty() }
    }

    /** 跟师传承 tab, 全部: a refused course's 审核结果查询 shows its reason; 重新发起课程 sends it for review again. */
    @Test
    fun reinitiateARefusedCourse() {
        signIn()
        click(option(allCourses(), "审核结果查询 >"))
        val result = next()
        waitFor { result.findViewById<TextView>(R.id.tvRefuseReason).text == "课程介绍过于简略，请补充每讲的内容" }
        assertEquals("2024-04-10 15:00:00", result.findViewById<TextView>(R.id.tvTime).text.toString())
        click(titleRight(result))
        val form = next()
        waitFor { form.findViewById<TextView>(R.id.etTitle).text.toString() == "温病条辨导读" }
        click(titleRight(form))
        val catalog = next()
        waitFor { (catalog.findViewById<RecyclerView>(R.id.rvCatalog).adapter?.itemCount ?: 0) == 1 }
        click(titleRight(catalog))
        waitFor { inReview().size == 2 }
        val again = call("/api/doctorCourse/getDetailForDoctor", json("id" to inReview().single { it != 147 })).asJsonObject
        assertEquals(listOf("温病条辨导读", "临床带教"), listOf(again["title"].asString, again["category"].asJsonObject["name"].asString))
    }

    /** The 课程目录 list of the details of course [id]. */
    private fun catalog(id: Long): RecyclerView {
        val details = open(HeritageWithTeachersDetailsActivity::class.java, Bundle().apply { putLong("id", id) })
        waitFor { details.findViewById<ViewPager>(R.id.mVpHeritageWithTeachersDetailsContainer).adapter != null }
        details.findViewById<ViewPager>(R.id.mVpHeritageWithTeachersDetailsContainer).currentItem = 1
        return details.supportFragmentManager.fragments.first { it is CoursesFragment }.requireView().findViewById(R.id.mRvRefreshList)
    }

    /**
     * 课程目录: a lesson's 开播 pushes to its address, with the host and the course panel shown, and a
     * patient joins its chat; minimised, the lesson's 进入直播 brings the same live screen back; 关闭 ends it: 已结束.
     */
    @Test
    fun broadcastALessonReenterItsLiveAndEndIt() {
        signIn()
        App.init(RuntimeEnvironment.getApplication())
        val list = catalog(145)
        fun row() = rows(list)[0]
        fun shows(status: String) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rows(list).firstOrNull()?.findViewById<TextView>(R.id.tvStatus)?.text == status }
        shows("未开播")
        click(row().findViewById(R.id.tvOption))
        val screen = next() as LiveActivity
        val lesson = { call("/api/doctorCourseItem/getCourseItemList", json("courseId" to 145, "page" to 1)).asJsonArray[0].asJsonObject }
        val pushUrl = lesson()["pushUrl"].asString
        assertEquals(pushUrl, pushedTo(screen))
        assertEquals("张明", screen.findViewById<TextView>(R.id.tvNameLive).text.toString())
        assertTrue(screen.findViewById<View>(R.id.clCourse).isShown)
        val patient = call("/api/appUser/getPatientList", json("page" to 1)).asJsonArray[0].asJsonObject
        waitFor { say(patient, lesson()["groupId"].asString, "2") != null }
        waitFor { screen.findViewById<TextView>(R.id.tvPeopleNumber).text == "1人" }
        // minimised, the live goes on: 进入直播 brings the same screen back, still live, with its audience
        minimise(screen)
        shows("直播中")
        click(row().findViewById(R.id.tvOption))
        toFront(screen, byIntent = true)
        assertFalse(screen.isFinishing)
        assertEquals(listOf(pushUrl, "1人"), listOf(pushedTo(screen), screen.findViewById<TextView>(R.id.tvPeopleNumber).text.toString()))
        assertEquals(2, lesson()["liveStatus"].asInt)
        click(screen, R.id.ivClose)
        click(confirm())
        ended(screen)
        waitFor { lesson()["liveStatus"].asInt == 3 }
        shows("已结束")
    }

    /**
     * 课程目录: a lesson added, edited, sent for review, then the course re-initiated; each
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
        val list = catalog(again.toLong())
        waitFor { (list.adapter?.itemCount ?: 0) == 1 }
        val row = rows(list)[0]
        assertEquals("直播时间: 2026-12-18 04:01-05:00", row.findViewById<TextView>(R.id.tvLiveTime).text.toString())
        assertEquals("审核中", row.findViewById<TextView>(R.id.tvStatus).text.toString())
        // the details' header counts the lesson as not yet live
        waitFor { list.rootView.findViewById<TextView>(R.id.tvUnLiveCount).text == "1" }
    }
}
