/*
 * Response parser giving a User for the DoctorApi.myInfo getter.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.User
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class GetMyInfoParser : ResponseParser<User>()
