/*
 * Response parser typed to a Course list, used by DoctorCourseApi.getDoctorList.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Course
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class CourseDoctorListParser : ResponseParser<List<Course>>()
