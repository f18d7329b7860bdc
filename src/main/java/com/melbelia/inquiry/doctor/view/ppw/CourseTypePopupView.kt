/*
 * Shows a bottom popup listing course categories and lets the user pick one. Tapping a row marks
 * it as the only chosen category and remembers it. Finish posts that category on the event bus
 * under the key "2025" and dismisses the popup; Cancel only dismisses. The chosen state lives in
 * each item's isChoose flag on the caller's list, and the adapter reads that flag to colour each
 * row.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Course
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.pt2px
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.ppw_course_type.view.*

class CourseTypePopupView(
    context: Context,
    private val courseTypeList: MutableList<Course.Category>?
) : BottomPopupView(context), View.OnClickListener, OnItemClickListener {

    // Created in onCreate and used only there; the click handler receives the adapter as a
    // parameter.
    var adapter: CourseTypeAdapter? = null

    // Holds the last tapped category, or null if nothing was tapped, and is what Finish posts.
    var category: Course.Category? = null

    // Caps the popup height at 800pt converted to pixels, so a long list scrolls inside it.
    override fun getMaxHeight(): Int {
        return pt2px(800f)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.ppw_course_type
    }

    override fun onCreate() {
        super.onCreate()
        mRvCourseType.layoutManager = LinearLayoutManager(context)
        adapter = CourseTypeAdapter(courseTypeList)
        mRvCourseType.adapter = adapter
        adapter?.setOnItemClickListener(this)

        applyDebouchingClickListener(
            this,
            tvCancel,
            tvFinish
        )
    }

    override fun onClick(v: View?) {
        if (v == tvCancel) {
            dismiss()
        } else if (v == tvFinish) {
            // Publish the chosen category (may be null when nothing was picked)
            LiveEventBusHelper.postEvent("2025", category)
            dismiss()
        }
    }

    // Can only fire when the list has rows, so courseTypeList is non-null whenever the loop below
    // runs.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        Log.e("我点击了",position.toString())
        category = courseTypeList?.get(position)

        // Clears every flag first, so exactly one item ends up chosen; tapping row 2 after row 0
        // leaves only item 2 true.
        for (item in courseTypeList!!) {
            item.isChoose = false
        }

        courseTypeList?.get(position)?.isChoose = true
        Log.e("我点击了11",position.toString())
        // Rebinds all rows so the old row turns grey and the new row turns highlighted.
        adapter.notifyDataSetChanged()


    }

    class CourseTypeAdapter(data: MutableList<Course.Category>?) :
        BaseQuickAdapter<Course.Category, BaseViewHolder>(R.layout.item_course_type, data) {

        override fun convert(helper: BaseViewHolder, item: Course.Category) {
            helper.setText(R.id.mTvDepartment, item.name.toString())

            // Chosen rows use _b7472a and all other rows use _b1b1b1.
            if (item.isChoose){
                helper.setTextColorRes(R.id.mTvDepartment, R.color._b7472a)
            } else {
                helper.setTextColorRes(R.id.mTvDepartment, R.color._b1b1b1)
            }
        }
    }
}
