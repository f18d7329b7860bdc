/*
 * Response parser giving a User for DoctorApi.loginByVerifyCode.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.User
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class LoginByVerifyCodeParser : ResponseParser<User>()
