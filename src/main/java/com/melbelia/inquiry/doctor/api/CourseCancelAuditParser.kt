/*
 * Response parser typed to String, used by DoctorCourseApi.cancelAudit.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class CourseCancelAuditParser : ResponseParser<String>()
