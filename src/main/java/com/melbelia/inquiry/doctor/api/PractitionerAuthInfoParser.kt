/*
 * Response parser typed to Certification, used by
 * DoctorPractitionerAuthApi.getPractitionerAuthInfo.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Certification
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class PractitionerAuthInfoParser : ResponseParser<Certification>()
