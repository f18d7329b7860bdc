/*
 * Shows one course's details, loaded by id. getCourse fetches the course in a cancellable
 * coroutine, fills the header views, and only then runs its callback, so the two-page pager
 * (introduction and catalog) is built from loaded data. The shared course field also decides the
 * bottom button: status 1 cancels the audit, status 2 opens the audit result screen, and any other
 * status hides it. An event on key "2029" reloads the course after a pause.
 */
package com.melbelia.inquiry.doctor.business.course

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.angcyo.tablayout.delegate.ViewPager1Delegate
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorCourseApi
import com.melbelia.inquiry.doctor.api.response.Course
import com.melbelia.inquiry.doctor.business.CoursesFragment
import com.pelvatro.base.adapter.FragmentLazyPagerAdapter
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.imageLoader
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_heritage_with_teachers_details.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class HeritageWithTeachersDetailsActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * Holds the latest launch from getCourse or the cancel-audit click; each of them cancels the
     * previous job first, so these never overlap.
     */
    private var job: Job? = null

    private var id: Long = 0L

    /**
     * Replaced once the detail request returns; the click handler reads its status and id at click
     * time.
     */
    private var course = Course()

    companion object {

        private var ID = "id"

        // Puts the id in the bundle under ID, where initData reads it back.
        fun start(id: Long) {
            val bundle = Bundle()
            bundle.putLong(ID, id)
            ActivityUtils.startActivity(bundle, HeritageWithTeachersDetailsActivity::class.java)
        }

    }

    override fun bindLayout(): Int {
        return R.layout.activity_heritage_with_teachers_details
    }

    override fun bindTitle(): CharSequence {
        return "跟师传承详情"
    }

    override fun initData(bundle: Bundle?) {
        // Without a bundle, id stays 0 and getCourse skips the request, building the pager from
        // the default course.
        bundle ?: return
        id = bundle.getLong(ID)
    }

    override fun initView(savedInstanceState: Bundle?) {

        mDtlHeritageWithTeachersDetails.configTabLayoutConfig {
        }

        ViewPager1Delegate.install(
            mVpHeritageWithTeachersDetailsContainer,
            mDtlHeritageWithTeachersDetails
        )

        getCourse {
            val fragments = listOf(
                HeritageWithTeachersDetailsIntroductionFragment.newInstance(
                    course.introduction,
                    course.introductoryImage
                ),
                CoursesFragment.catalogFragmentNewInstance(course.status, id)
            )
            mVpHeritageWithTeachersDetailsContainer.apply {
                // With two fragments lastIndex is 1, so the other page stays loaded.
                offscreenPageLimit = fragments.lastIndex
                adapter = FragmentLazyPagerAdapter(
                    supportFragmentManager,
                    fragments
                )
            }
            when (course.status) {
                1 -> tvNext.text = "取消审核"

                2 -> tvNext.text = "查看失败原因"

                else -> tvNext.visibility = View.GONE
            }
        }

        debouchingClick.applyDebouchingClickListener(tvNext)

    }

    override fun onDebouchingClick(view: View) {
        when(view){
            tvNext -> {
                when(course.status){
                    1 -> {
                        job?.cancel()
                        // Awaits the cancel request, waits one second, closes the screen, then
                        // posts "2032" on the event bus.
                        job = launch {
                            DoctorCourseApi.cancelAudit(course.id.toLong()).await()
                            delay(1000)
                            finish()
                            LiveEventBusHelper.postEvent("2032")
                        }
                    }
                    2 -> {
                        // Opens the audit result screen for this course id and closes this one.
                        AuditResultQueryActivity.start(course.id.toLong())
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Runs block after the views are filled, or at once with no request when id is 0.
     */
    private fun getCourse(block: () -> Unit) {
        job?.cancel()
        job = launch {
            if (id == 0L) {
                block()
                return@launch
            }
            course = DoctorCourseApi.getCourseDetail(id).await()

            //目录
            tvCatalogName.text = course.category?.name
            //图片
            imageLoader.with {
                url = course.coverImage
                placeholder = R.color.placeholder
            }.into(ivCover)
            //标题
            tvTitle.text = course.title
            tvSynopsis.text = course.synopsis
            //课程数量
            tvItemCount.text = course.itemCount.toString()
            //未直播数量
            tvUnLiveCount.text = course.unLiveCount.toString()
            //时间
            tvTime.text = "${course.startDate}---${course.endDate}"
            tvStatement.text = course.statement
            //价格
            tvPrice.text = "￥${course.price}"
            //报名人数
            tvSignUpCount.text = "报名人数：${course.signUpCount}"

            block()
        }
    }

    override fun initEventBus() {
        // After a 1.5-second delay, reloads with an empty callback, so only the header views
        // refresh while the pager and tvNext keep their earlier state.
        LiveEventBus.get("2029", Any::class.java).observe(this, Observer<Any> {
            launch {
                delay(1500)
                getCourse{}
            }
        })
    }

    /**
     * Supplies an empty suspend block to the base class.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {

        }

}
