/*
 * Response parser typed to Course, used by DoctorCourseApi.getCourseDetail.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Course
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class CourseDetailParser : ResponseParser<Course>()
