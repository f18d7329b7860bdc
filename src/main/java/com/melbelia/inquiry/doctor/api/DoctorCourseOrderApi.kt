/*
 * Posts page and appUserId as JSON to the student course list endpoint and returns an IAwait that
 * parses the reply as a StudentCourse list.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.StudentCourse
import rxhttp.IAwait
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

object DoctorCourseOrderApi {

    // 获取学员购买的课程列表
    fun getStudentCourseList(page: Int, appUserId: Long): IAwait<List<StudentCourse>> {
        return RxHttp.postJson("/api/doctorCourseOrder/getStudentCourseList")
                .add("page", page)
                .add("appUserId", appUserId)
                .toParser(StudentCourseListParser())
    }
}
