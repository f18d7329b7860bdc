/*
 * Edits the list of live sessions for one course and then submits the course and its sessions for
 * audit. The course comes in through a companion property that start sets. getAwaitBlock preloads
 * existing sessions when the course already has an id. Sessions are added or replaced from two
 * event bus channels and deleted from row clicks. liveList is the one list that the adapter shows,
 * the count text reports and the save step turns into StartLive requests.
 */
package com.melbelia.inquiry.doctor.business.course

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorCourseApi
import com.melbelia.inquiry.doctor.api.request.StartCourse
import com.melbelia.inquiry.doctor.api.request.StartLive
import com.melbelia.inquiry.doctor.api.response.Course
import com.melbelia.inquiry.doctor.api.response.Live
import com.melbelia.inquiry.doctor.util.generateSaveTextView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper

import kotlinx.android.synthetic.main.activity_course_catalog.*
import kotlinx.coroutines.CoroutineScope

class CourseCatalogActivity : CoroutineBaseTitleActivity<Unit>(), OnItemChildClickListener {
    companion object {
        /**
         * Lives in the companion, so every instance shares it; reading it before start has
         * assigned it throws UninitializedPropertyAccessException.
         */
        private lateinit var course : Course

        fun start(course : Course) {
            this.course = course
            ActivityUtils.startActivity(CourseCatalogActivity::class.java)
        }
    }

    private lateinit var mTvSave : TextView

    /**
     * Row index set by the edit click; the 2027 event writes its Live back to this index.
     */
    private var editPosition = 0

    override fun bindLayout(): Int = R.layout.activity_course_catalog

    override fun bindTitle(): CharSequence = "课程详情"

    override fun initView(savedInstanceState: Bundle?) {
        mTvSave = this.generateSaveTextView
        mLlTitleRight.addView(mTvSave)
        rvCatalog.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // Row clicks on the edit and delete buttons are routed to onItemChildClick in this
        // activity.
        adapter.setOnItemChildClickListener(this)
        rvCatalog.adapter = adapter
        applyDebouchingClickListener(
                debouchingClick,
                mTvSave,
                mViewAddCatalog
        )
    }

    override fun initData(extras: Bundle?) {

    }

    override fun initEventBus() {
        // Channel 2026 appends a new session, then refreshes the count text and the list.
        LiveEventBusHelper[2026, Live::class.java].observe(this,Observer{
            liveList.add(it)
            tvCourseNum.text = "当前课程数量 ${liveList.size}"
            adapter.notifyDataSetChanged()
        })
        LiveEventBusHelper[2027, Live::class.java].observe(this,Observer{
            // Replaces the row picked by the last edit click; if no edit click has happened, this
            // is row 0.
            liveList[editPosition] = it
            adapter.notifyDataSetChanged()
        })
    }

    private var liveList : MutableList<Live> = mutableListOf()

    /**
     * Declared after liveList because property initializers run in declaration order; placed above
     * it, the adapter would receive a list that is not yet initialized.
     */
    private val adapter = CatalogAdapter(liveList)

    override fun onDebouchingClick(view: View) {
        when(view) {
            mViewAddCatalog -> {
                //添加课程
                val live = Live()
                InitiateCourseCatalogActivity.start(live)
            }
            mTvSave -> {
                //保存
                if (liveList.size == 0) {
                    // Saving is refused with a toast while the catalog is empty.
                    showShortToast("请先添加课程")
                    return
                }
                launch {
                    // Copies the shared course fields into the request; the category id is sent as
                    // its String form.
                    val startCourse = StartCourse()
                    startCourse.title = course.title
                    startCourse.synopsis = course.synopsis
                    startCourse.price = course.price
                    startCourse.introductoryImage = course.introductoryImage
                    startCourse.introduction = course.introduction
                    startCourse.coverImage = course.coverImage
                    startCourse.category = StartCourse.Category()
                    startCourse.category?.id = course.category?.id.toString()
                    Log.e("course",startCourse.toString())
                    Log.e("liveList",liveList.toString())
                    val list = mutableListOf<StartLive>()
                    // Each Live becomes a StartLive that keeps only the name, date, start time and
                    // end time, in list order.
                    liveList.forEach {
                        it.run {
                            val startLive = StartLive()
                            startLive.name = name
                            startLive.liveDate = liveDate
                            startLive.startTime = startTime
                            startLive.endTime = endTime
                            list.add(startLive)
                        }
                    }
                    DoctorCourseApi.applyAudit(list,startCourse).await()
                    // The screen closes only after the audit request's await returns.
                    finish()
                }
            }
        }
    }

    /**
     * Only a course with a non-empty id preloads its existing sessions (page 1) into the list; the
     * trailing Unit gives the block its Unit result.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        if (course.id != "") {
            //修改
            val result = DoctorCourseApi.getCourseItemList(course.id.toLong(),1).await().toMutableList()
            liveList.addAll(result)
            tvCourseNum.text = "当前课程数量 ${liveList.size}"
            adapter.notifyDataSetChanged()
        }
        Unit
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when(view.id) {
            R.id.viewDelet -> {
                // Removes the row and updates the count locally; nothing reaches the server until
                // save.
                liveList.removeAt(position)
                tvCourseNum.text = "当前课程数量 ${liveList.size}"
                adapter.notifyDataSetChanged()
            }
            R.id.viewEdit -> {
                // Remembers the row so that the later 2027 event replaces this entry and does not
                // append a new one.
                editPosition = position
                InitiateCourseCatalogActivity.start(liveList[position])
            }
        }
    }

    /**
     * Binds each Live to a catalog row that shows its name and live time and has edit and delete
     * buttons.
     */
    class CatalogAdapter(data: MutableList<Live>) : BaseQuickAdapter<Live, BaseViewHolder>(R.layout.item_course_catalog, data) {

        init {
            // Registering these ids is what makes taps on them reach onItemChildClick.
            addChildClickViewIds(R.id.viewEdit,R.id.viewDelet)
        }

        override fun convert(helper: BaseViewHolder, item: Live) {
            helper.setText(R.id.tvName,item.name)
            // substringAfter keeps the text after the first space, so "X 09:00" and "X 10:30" show
            // as 09:00-10:30; a value without a space is shown whole.
            helper.setText(R.id.tvTime,"直播时间：${item.liveDate} ${item.startTime.substringAfter(" ")}-${item.endTime.substringAfter(" ")}")
        }

    }
}
