/*
 * Response parser giving a String result for DoctorApi.sendResetPwVerifyCode.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class SendResetPwVerifyCodeParser : ResponseParser<String>()
