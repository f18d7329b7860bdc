/*
 * Response parser giving a String result for DoctorApi.sendLoginVerifyCode.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class SendLoginVerifyCodeParser : ResponseParser<String>()
