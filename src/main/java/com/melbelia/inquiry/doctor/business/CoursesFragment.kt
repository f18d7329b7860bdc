/*
 * Shows a list of courses for one filter, or the catalog of one course, chosen by a CoursesType
 * passed in the fragment arguments. A companion factory stores that type in the Bundle, adding a
 * course id and state for the catalog. initData reads the arguments back, and initView,
 * getItemDecoration and getAwaitBlock branch on the result. getAwaitBlock fetches rows from
 * DoctorCourseApi and gives each Course an itemType value. Taps on a row's tvOption button run API
 * calls through the shared job field and then call againDoBusiness; two LiveEventBus keys also
 * lead to againDoBusiness.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorCourseApi
import com.melbelia.inquiry.doctor.api.DoctorLiveApi
import com.melbelia.inquiry.doctor.api.response.Course
import com.melbelia.inquiry.doctor.api.response.Live
import com.melbelia.inquiry.doctor.business.course.AuditResultQueryActivity
import com.melbelia.inquiry.doctor.business.course.HeritageWithTeachersDetailsActivity
import com.melbelia.inquiry.doctor.business.live.LiveActivity
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.suspendedwindow.LiveUtils
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.coroutine.CoroutineBaseListFragment
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.view.recyclerview.SpacesItemDecoration
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class CoursesFragment : CoroutineBaseListFragment<CoursesAdapter, Course>() {
    companion object {
        /**
         * Bundle key for the CoursesType; every factory writes it and initData reads it, so
         * renaming it in only one place leaves coursesType at its default.
         */
        private const val COURSES_TYPE = "coursesType"
        /**
         * HERITAGE_WITH_TEACHERS is also the field default, so this gives the same type as a
         * fragment built with no arguments.
         */
        fun newInstance(): CoursesFragment {
            val arguments = Bundle()
            //数据存入bundle
            arguments.apply {
                putSerializable(COURSES_TYPE, CoursesType.HERITAGE_WITH_TEACHERS)
            }
            return CoursesFragment()
                .apply {
                    //给fragment传递数据
                    this.arguments = arguments
                }
        }

        /**
         * Only catalogFragmentNewInstance writes these keys; on every other instance initData
         * reads 0 for both, because a missing key gives 0.
         */
        private const val COURSE_ID = "courseId"
        private const val COURSE_STATE = "courseState"
        /**
         * The only factory that sets CATALOG; courseId goes to getCourseItemList, and courseState
         * is copied onto every catalog row built in getAwaitBlock.
         */
        fun catalogFragmentNewInstance(courseState: Int, courseId: Long): CoursesFragment {
            val arguments = Bundle()
            //数据存入bundle
            arguments.apply {
                putSerializable(COURSES_TYPE, CoursesType.CATALOG)
                putLong(COURSE_ID, courseId)
                putInt(COURSE_STATE, courseState)
            }
            return CoursesFragment()
                .apply {
                    this.arguments = arguments
                }
        }

        /**
         * This factory and those below differ only in the CoursesType they store; getAwaitBlock
         * passes that type's intValue to getDoctorList and picks the itemType rule from it.
         */
        fun checkingFragmentNewInstance(): CoursesFragment {
            val arguments = Bundle()
            //数据存入bundle
            arguments.apply {
                putSerializable(COURSES_TYPE, CoursesType.CHECKING)
            }
            return CoursesFragment()
                .apply {
                    this.arguments = arguments
                }
        }

        /**
         * All is the only list type whose rows take their itemType from each course's own status
         * rather than from one fixed value.
         */
        fun allFragmentNewInstance(): CoursesFragment {
            val arguments = Bundle()
            //数据存入bundle
            arguments.apply {
                putSerializable(COURSES_TYPE, CoursesType.All)
            }
            return CoursesFragment()
                .apply {
                    this.arguments = arguments
                }
        }

        fun checkFailFragmentNewInstance(): CoursesFragment {
            val arguments = Bundle()
            //数据存入bundle
            arguments.apply {
                putSerializable(COURSES_TYPE, CoursesType.CHECK_FAIL)
            }
            return CoursesFragment()
                .apply {
                    this.arguments = arguments
                }
        }

        fun signingFragmentNewInstance(): CoursesFragment {
            val arguments = Bundle()
            //数据存入bundle
            arguments.apply {
                putSerializable(COURSES_TYPE, CoursesType.SIGNING)
            }
            return CoursesFragment()
                .apply {
                    this.arguments = arguments
                }
        }

        fun progressingFragmentNewInstance(): CoursesFragment {
            val arguments = Bundle()
            //数据存入bundle
            arguments.apply {
                putSerializable(COURSES_TYPE, CoursesType.PROGRESSING)
            }
            return CoursesFragment()
                .apply {
                    this.arguments = arguments
                }
        }

        fun finishedFragmentNewInstance(): CoursesFragment {
            val arguments = Bundle()
            //数据存入bundle
            arguments.apply {
                putSerializable(COURSES_TYPE, CoursesType.FINISHED)
            }
            return CoursesFragment()
                .apply {
                    this.arguments = arguments
                }
        }

        fun checkSuccessFragmentNewInstance(): CoursesFragment {
            val arguments = Bundle()
            //数据存入bundle
            arguments.apply {
                putSerializable(COURSES_TYPE, CoursesType.CHECK_SUCCESS)
            }
            return CoursesFragment()
                .apply {
                    this.arguments = arguments
                }
        }
    }

    /**
     * Kept when the arguments are null or hold no CoursesType; otherwise initData replaces it.
     */
    private var coursesType = CoursesType.HERITAGE_WITH_TEACHERS
    private var courseId = 0L

    private var courseList: List<Course> = mutableListOf()
    /**
     * Holds the last catalog response; the CATALOG branch assigns it before mapping it into rows.
     */
    private var liveList: List<Live> = mutableListOf()

    /**
     * Stays -1 only when initData gets a null Bundle; Bundle.getInt returns 0 for a missing key,
     * so non-catalog instances end up with 0.
     */
    private var courseState = -1

    /**
     * A null Bundle keeps all three defaults; a stored value that is not a CoursesType makes the
     * cast yield null, which keeps the current type while the id and state are still read.
     */
    override fun initData(arguments: Bundle?) {
        arguments?.let { it ->
            (it.getSerializable(COURSES_TYPE) as? CoursesType?)?.let { coursesType = it }
            courseId = it.getLong(COURSE_ID)
            courseState = it.getInt(COURSE_STATE)
        }
    }

    /**
     * Catalog lists keep the RecyclerView's existing padding; every other type gets 32pt on the
     * sides, 20pt on top and 0 at the bottom.
     */
    override fun initView(savedInstanceState: Bundle?) {
        when (coursesType) {
            CoursesType.CATALOG -> {}
            else -> {
                mRvRefreshList.apply {
                    setPadding(pt2px(32f), pt2px(20f), pt2px(32f), 0)
                }
            }
        }
    }

    /**
     * Both listeners read listAdapter.data[position] when the tap happens, so they act on the list
     * the adapter holds at that moment, not the one present when the adapter was built.
     */
    override fun getAdapter(): CoursesAdapter {
        return CoursesAdapter().apply {
            // For every type except CATALOG a row tap opens the detail screen with the row id
            // parsed as Long, so those ids must be numeric strings; in CATALOG the tap does
            // nothing.
            setOnItemClickListener { adapter, view, position ->
                when (coursesType) {
                    CoursesType.CATALOG -> {

                    }
                    else -> {
                        HeritageWithTeachersDetailsActivity.start(listAdapter.data[position].id.toLong())
                    }
                }
            }
            setOnItemChildClickListener { adapter, view, position ->
                var status = listAdapter.data[position].live?.liveStatus
                Log.e("点击的Item的状态，", status.toString())
                // Only R.id.tvOption is handled; taps on any other child view fall through the
                // when and do nothing.
                when (view.id) {
                    R.id.tvOption -> {
                        when {
                            // The action is chosen by the label text of tvOption, so these strings
                            // must match, character for character, what the adapter puts on the
                            // button; changing a label there without changing it here leaves the
                            // tap doing nothing.
                            view.findViewById<BLTextView>(R.id.tvOption).text.equals("审核结果查询 >") -> {
                                AuditResultQueryActivity.start(listAdapter.data[position].id.toLong())
                            }
                            // Any running job is cancelled as soon as this label is tapped, before
                            // the popup shows, even if the user then declines.
                            view.findViewById<BLTextView>(R.id.tvOption).text.equals("取消审核") -> {
                                //取消之前的job
                                job?.cancel()
                                // The id is captured before the popup, so the confirm callback
                                // cancels this row's audit even if the list changes while the
                                // popup is open.
                                val courseId = listAdapter.data[position].id
                                PopupViewHelper.showConfirmPopupView(
                                    view.context, "是否取消该跟师传承的审核？"
                                ) {
                                    // Runs only on confirm; after cancelAudit completes it waits
                                    // 1000 ms and then calls againDoBusiness. If cancelAudit
                                    // throws, the delay and againDoBusiness are skipped.
                                    job = launch {
                                        DoctorCourseApi.cancelAudit(courseId.toLong())
                                            .await()
                                        delay(1000)
                                        againDoBusiness()
                                    }
                                }
                            }
                            // Acts on the row's live: a liveStatus of 2 reopens the live saved in
                            // MMKVHelper, and 1 starts a new one. A null live or any other status
                            // does nothing.
                            view.findViewById<BLTextView>(R.id.tvOption).text.equals("开播") -> {
                                val getOpenLive = listAdapter.data[position].live
                                if (getOpenLive != null) {
                                    //查看直播
                                    if (getOpenLive.liveStatus == 2) {
                                        Log.e("我点击了进入直播2", "CourseFragment")
                                        // Uses the saved live, not this row's getOpenLive, so it
                                        // opens whichever live was last stored at the assignment
                                        // below; LiveUtils.remove runs before LiveActivity starts.
                                        val live = MMKVHelper.live
                                        LiveUtils.remove()
                                        LiveActivity.start(live, true)
                                    } else if (getOpenLive.liveStatus == 1) {
                                        //开始直播
                                        Log.e("我点击了开播", "CourseFragment")
                                        // The job field is shared with the cancel-audit flow, so
                                        // this also cancels a pending cancel-audit call.
                                        job?.cancel()
                                        job = launch {
                                            //获取是否有正在直播的
                                            var curLive = DoctorLiveApi.getOpenLiveInfo().await()
                                            // When a live is already running, no new one is
                                            // opened: the toast is shown and control still reaches
                                            // the delay and againDoBusiness below.
                                            if (curLive.isLiving) {
                                                showShortToast("当前直播未结束")
                                            } else {
                                                //开始直播
                                                curLive = DoctorCourseApi.courseItemOpenLive(
                                                    getOpenLive.id
                                                ).await()
                                                // Stored before LiveActivity starts, so later taps
                                                // on the "进入直播" label or on a row with liveStatus 2
                                                // reopen this live.
                                                MMKVHelper.live = curLive
                                                //进入直播页
                                                LiveActivity.start(curLive, true)
                                            }
                                            // Reached after both outcomes, giving a 1000 ms pause
                                            // before againDoBusiness.
                                            delay(1000)
                                            againDoBusiness()
                                        }
                                    }
                                }
                            }
                            // Same steps as the liveStatus 2 case: opens the live saved in
                            // MMKVHelper, not one taken from the row.
                            view.findViewById<BLTextView>(R.id.tvOption).text.equals("进入直播") -> {
                                Log.e("我点击了进入直播", "CourseFragment")
                                val live = MMKVHelper.live
                                LiveUtils.remove()
                                LiveActivity.start(live, true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both keys call againDoBusiness, and the observers are registered with this fragment as
     * owner. Key 2029 waits 1500 ms first in a coroutine that is not assigned to job, so the job
     * cancels in the click handlers never stop it.
     */
    override fun initEventBus() {
        LiveEventBus.get("2032", Any::class.java)
            .observe(this, Observer<Any> {
                againDoBusiness()
            })
        LiveEventBus.get("2029", Any::class.java)
            .observe(this, Observer<Any> {
                launch {
                    delay(1500)
                    againDoBusiness()
                }
            })
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    /**
     * Both branches build the same decoration with 20pt spacing, so every type gets identical gaps
     * between rows.
     */
    override fun getItemDecoration() = when (coursesType) {
        CoursesType.HERITAGE_WITH_TEACHERS -> {
            SpacesItemDecoration(context).setParam(R.color._00000000, pt2px(20f))
        }
        else -> {
            SpacesItemDecoration(context).setParam(R.color._00000000, pt2px(20f))
        }
    }

    /**
     * Shared by the cancel-audit and open-live flows; a new tap in either flow cancels the
     * previous job before starting its own.
     */
    var job: Job? = null

    /**
     * The returned suspend block builds the rows, and each branch's last expression is the list it
     * yields.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Course> {
        return {
            when (coursesType) {
                CoursesType.CATALOG -> {
                    // Fetches the catalog for courseId, with 1 as the second argument like every
                    // request here. Each Live is wrapped in a CATALOG row carrying courseState;
                    // that live field is what the tvOption handler later reads.
                    liveList =
                        DoctorCourseApi.getCourseItemList(courseId, 1).await().toMutableList()
                    liveList.map {
                        Course(
                            itemType = CourseItemType.CATALOG.intValue,
                            live = it,
                            coursesState = courseState
                        )
                    }.toMutableList()
                }
                // Each row keeps its server status and gets a matching itemType, e.g. a course
                // with status 4 becomes PROGRESSING. A status outside 1 to 6 leaves itemType
                // unchanged.
                CoursesType.All -> {
                    var current = DoctorCourseApi.getDoctorList(coursesType.intValue, 1).await()
                    current.map {
                        //1.待审核
                        //2.审核失败
                        //3.待签约
                        //4.进行中
                        //5.已完成
                        //6.审核成功
                        when (it.status) {
                            1 -> {
                                it.itemType = CourseItemType.CHECKING.intValue
                            }
                            2 -> {
                                it.itemType = CourseItemType.CHECK_FAIL.intValue
                            }
                            3 -> {
                                it.itemType = CourseItemType.SIGNING.intValue
                            }
                            4 -> {
                                it.itemType = CourseItemType.PROGRESSING.intValue
                            }
                            5 -> {
                                it.itemType = CourseItemType.FINISHED.intValue
                            }
                            6 -> {
                                it.itemType = CourseItemType.CHECK_SUCCESS.intValue
                            }
                        }
                        it
                    }
                }
                // The filtered lists set one fixed itemType on every returned row and ignore each
                // course's own status.
                CoursesType.CHECKING -> {
                    var current = DoctorCourseApi.getDoctorList(coursesType.intValue, 1).await()
                    current.map {
                        //1.待审核
                        it.itemType = CourseItemType.CHECKING.intValue
                        it
                    }
                }
                CoursesType.CHECK_FAIL -> {
                    var current = DoctorCourseApi.getDoctorList(coursesType.intValue, 1).await()
                    current.map {
                        //2.审核失败
                        it.itemType = CourseItemType.CHECK_FAIL.intValue
                        it
                    }
                }
                CoursesType.SIGNING -> {
                    var current = DoctorCourseApi.getDoctorList(coursesType.intValue, 1).await()
                    current.map {
                        //3.待签约
                        it.itemType = CourseItemType.SIGNING.intValue
                        it
                    }
                }
                CoursesType.PROGRESSING -> {
                    var current = DoctorCourseApi.getDoctorList(coursesType.intValue, 1).await()
                    current.map {
                        //4.进行中
                        it.itemType = CourseItemType.PROGRESSING.intValue
                        it
                    }
                }
                CoursesType.FINISHED -> {
                    var current = DoctorCourseApi.getDoctorList(coursesType.intValue, 1).await()
                    current.map {
                        //5.已完成
                        it.itemType = CourseItemType.FINISHED.intValue
                        it
                    }
                }
                CoursesType.CHECK_SUCCESS -> {
                    var current = DoctorCourseApi.getDoctorList(coursesType.intValue, 1).await()
                    current.map {
                        //6.审核成功
                        it.itemType = CourseItemType.CHECK_SUCCESS.intValue
                        it
                    }
                }
                CoursesType.HERITAGE_WITH_TEACHERS_DETAILS_DIRECTORY -> {
                    (0..10).map {
                        // Makes no request: it builds 11 rows, because 0..10 is inclusive, with
                        // ids "0" to "10" and only id and itemType set.
                        Course(
                            id = it.toString(),
                            itemType = CourseItemType.HERITAGE_WITH_TEACHERS_DETAILS_DIRECTORY_UNDER_REVIEW.intValue,
                        )
                    }.toMutableList()
                }
                else -> {
                    (0..10).map {
                        // Reached for HERITAGE_WITH_TEACHERS and any type not listed above; it
                        // likewise builds 11 local rows with ids "0" to "10" and no server call.
                        Course(
                            id = it.toString(),
                            itemType = CourseItemType.HERITAGE_WITH_TEACHERS_UNDER_REVIEW.intValue,
                        )
                    }.toMutableList()
                }
            }
        }
    }

    /**
     * Left empty: every click in this fragment is handled by the adapter listeners set in
     * getAdapter.
     */
    override fun onDebouchingClick(view: View) {
    }
}
