/*
 * Response parser giving a User for DoctorApi.signIn.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.User
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class SignInParser : ResponseParser<User>()
