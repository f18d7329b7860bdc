/*
 * Builds the doctor-side course requests, such as categories, audit submission and cancel, course
 * lists and details, live items and opening a live item. Each method posts a JSON body to one
 * endpoint and pairs it with its own parser, which fixes the result type. Each call returns an
 * IAwait, and the caller awaits it to send the request and get the parsed value. The object keeps
 * no state between calls.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.request.StartCourse
import com.melbelia.inquiry.doctor.api.request.StartLive
import com.melbelia.inquiry.doctor.api.response.Course
import com.melbelia.inquiry.doctor.api.response.Live
import com.melbelia.inquiry.doctor.api.response.ReviewResult
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object DoctorCourseApi {

    // 获取课程分类列表
    fun getCourseTypeList(): IAwait<List<Course.Category>> {
        // No fields are added, so the JSON body carries no parameters.
        return RxHttp.postJson("/api/doctorCourseCategory/getList")
                .toParser(CourseTypeListParser())
    }

    // 申请上课(提交上课审核)
    fun applyAudit(itemList: List<StartLive>, doctorCourse: StartCourse): IAwait<String> {
        // Both objects go in under their own keys, so the body holds itemList and doctorCourse as
        // two top-level entries.
        return RxHttp.postJson("/api/doctorCourse/applyAudit")
                .add("itemList", itemList)
                .add("doctorCourse", doctorCourse)
                .toParser(CourseApplyAuditParser())
    }

    // 获取指定医生开课列表
    fun getDoctorList(status: Int, page: Int): IAwait<List<Course>> {
        // status and page are sent exactly as given; nothing here sets a default or checks their
        // range.
        return RxHttp.postJson("/api/doctorCourse/getDoctorList")
                .add("status", status)
                .add("page", page)
                .toParser(CourseDoctorListParser())
    }

    // 获取课程审核详情
    fun getAuditDetail(id: Long): IAwait<ReviewResult> {
        // Sends only the id; the reply parses as a ReviewResult.
        return RxHttp.postJson("/api/doctorCourse/getAuditDetail")
                .add("id", id)
                .toParser(CourseAuditDetailParser())
    }

    // 取消审核
    fun cancelAudit(id: Long): IAwait<String> {
        // Uses the same id key as getAuditDetail.
        return RxHttp.postJson("/api/doctorCourse/cancelAudit")
                .add("id", id)
                .toParser(CourseCancelAuditParser())
    }

    // 根据id获取开课详情 医生端
    fun getCourseDetail(id: Long): IAwait<Course> {
        // Sends only the course id; the reply parses as a single Course.
        return RxHttp.postJson("/api/doctorCourse/getDetailForDoctor")
                .add("id", id)
                .toParser(CourseDetailParser())
    }

    // 根据courseId查询详情下的直播列表
    fun getCourseItemList(courseId: Long, page: Int): IAwait<List<Live>> {
        // courseId picks the course and page picks which page of its live items comes back.
        return RxHttp.postJson("/api/doctorCourseItem/getCourseItemList")
                .add("courseId", courseId)
                .add("page", page)
                .toParser(CourseItemListParser())
    }

    // 开启一个直播
    fun courseItemOpenLive(itemId: Long): IAwait<Live> {
        // Keyed by itemId, not id, unlike the other single-id calls in this object.
        return RxHttp.postJson("/api/doctorCourseItem/openLive")
                .add("itemId", itemId)
                .toParser(CourseItemOpenLiveParser())
    }
}
