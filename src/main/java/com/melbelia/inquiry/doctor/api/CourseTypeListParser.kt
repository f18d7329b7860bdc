/*
 * Response parser typed to a Course.Category list, used by DoctorCourseApi.getCourseTypeList.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Course
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class CourseTypeListParser : ResponseParser<List<Course.Category>>()
