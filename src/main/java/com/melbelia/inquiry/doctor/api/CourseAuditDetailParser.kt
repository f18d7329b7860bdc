/*
 * Response parser typed to ReviewResult, used by DoctorCourseApi.getAuditDetail.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.ReviewResult
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class CourseAuditDetailParser : ResponseParser<ReviewResult>()
