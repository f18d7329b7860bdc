/*
 * Shows one student's profile and the courses they signed up for. The User arrives serialized in
 * the launch extras from start, is unpacked in initData, and is then read by initView, the click
 * handler and the await block. initView fills the header and sets up a list with no adapter yet.
 * The await block fetches the student's courses, wraps them in CourseAdapter and attaches it, so
 * the list stays empty until that request completes. Tapping a course opens its detail screen, and
 * the select button opens QuickDrugOrderSettingsActivity for this user.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorCourseOrderApi
import com.melbelia.inquiry.doctor.api.response.StudentCourse
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.course.HeritageWithTeachersDetailsActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderSettingsActivity
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.util.imageLoader
import com.noober.background.view.BLTextView
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.CoroutineScope

class MyStudentDetailActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * Null until the await block assigns it. CourseAdapter is built from this same list.
     */
    private var courseList: MutableList<StudentCourse>? = null

    /**
     * Set only in initData. initView, onDebouchingClick and getAwaitBlock all read it, so they
     * rely on initData having run first with a User under the USER key.
     */
    private lateinit var user: User

    override fun bindTitle(): CharSequence = "我的学生"

    override fun bindLayout(): Int = R.layout.activity_my_student_detail

    override fun initData(extras: Bundle?) {
        extras?.getSerializable(USER)?.let { user = it as User }
    }

    override fun initView(savedInstanceState: Bundle?) {
        imageLoader.with {
            url = user.avatar
            placeholder = R.color.defaultAvatar
        }.into(findViewById<CircleImageView>(R.id.mCivUserAvatar))
        findViewById<TextView>(R.id.mTvUserName).text = user.name
        // Two parts, gender and age followed by the years suffix, are handed to getSplicePoint,
        // and its result becomes the info line.
        val info = listOf(user.gender.apiGender, "${user.birthday.apiAge}岁")
        findViewById<TextView>(R.id.mTvUserInfo).text = info.getSplicePoint()
        findViewById<RecyclerView>(R.id.mRvCourse).apply {
            // Overriding canScrollVertically to false stops this layout manager from scrolling the
            // list vertically on its own.
            layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
                override fun canScrollVertically(): Boolean = false
            }

        }
        applyDebouchingClickListener(
                debouchingClick,
                findViewById<BLTextView>(R.id.mTvSelectStudentSelect)
        )
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            // Matches by view identity, so the same view that was registered in initView is looked
            // up again here.
            findViewById<BLTextView>(R.id.mTvSelectStudentSelect) -> {
                QuickDrugOrderSettingsActivity.start(true, user,false)
            }
        }
    }

    /**
     * The block awaits the course request before touching the view, then builds the adapter from
     * the result. The click listener indexes courseAdapter.data by position, which is the list the
     * adapter was built with.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            val studentCourseList = DoctorCourseOrderApi.getStudentCourseList(1, user.id.toLong()).await()
            courseList = studentCourseList.toMutableList()
            val courseAdapter = CourseAdapter(courseList)
            courseAdapter.setOnItemClickListener { adapter, view, position ->
                val bean: StudentCourse = courseAdapter.data.get(position)
               HeritageWithTeachersDetailsActivity.start(bean.course!!.id.toLong())
                Log.e("我点击了id",position.toString())
            }
            findViewById<RecyclerView>(R.id.mRvCourse).adapter = courseAdapter
        }


    /**
     * Binds each StudentCourse into item_my_student_course. Apart from the sign-up time, every
     * field comes from the nested course and its category.
     */
    class CourseAdapter(data: MutableList<StudentCourse>?) :
            BaseQuickAdapter<StudentCourse, BaseViewHolder>
                (R.layout.item_my_student_course, data) {

        override fun convert(helper: BaseViewHolder, item: StudentCourse) {

            // Shows the creation time followed by the sign-up suffix.
            helper.setText(
                    com.melbelia.inquiry.doctor.R.id.tvCreateTime,
                    item.createTime.toString() + "报名".toString()
            )
            imageLoader.with {
                url = item.course!!.coverImage
                placeholder = R.color.placeholder
            }.into(helper.getView<ImageView>(R.id.iv_course_cover))
            helper.setText(com.melbelia.inquiry.doctor.R.id.tvCategory, item.course!!.category!!.name.toString())
            helper.setText(com.melbelia.inquiry.doctor.R.id.tvTitle, item.course!!.title.toString())
            helper.setText(com.melbelia.inquiry.doctor.R.id.tvSynopsis, item.course!!.synopsis.toString())

            // The price is prefixed with the yuan sign, so a price of 99 shows as "¥99".
            helper.setText(com.melbelia.inquiry.doctor.R.id.tvPrice, "¥${item.course!!.price}")
            helper.setText(com.melbelia.inquiry.doctor.R.id.tvSignUpCount, "${item.course!!.signUpCount}报名".toString())

        }
    }

    companion object {

        /**
         * The one key shared by start, which writes the User, and initData, which reads it back.
         */
        private const val USER = "user"

        /**
         * Puts the User into a Bundle as a Serializable and launches this activity through
         * ActivityUtils. It is the only way shown here to supply the user.
         */
        fun start(user: User) {
            val bundle = Bundle()
            bundle.putSerializable(USER, user)
            ActivityUtils.startActivity(bundle, MyStudentDetailActivity::class.java)
        }
    }
}
