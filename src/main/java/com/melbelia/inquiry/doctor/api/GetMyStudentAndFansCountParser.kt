/*
 * Response parser giving a StudentAndFanCount for DoctorApi.getMyStudentAndFansCount.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.StudentAndFanCount
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class GetMyStudentAndFansCountParser : ResponseParser<StudentAndFanCount>()
