/*
 * Response parser typed to a StudentCourse list, used by
 * DoctorCourseOrderApi.getStudentCourseList.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.StudentCourse
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class StudentCourseListParser : ResponseParser<List<StudentCourse>>()
