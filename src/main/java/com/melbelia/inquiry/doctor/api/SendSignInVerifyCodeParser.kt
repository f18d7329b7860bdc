/*
 * Response parser giving a String result for DoctorApi.sendSignInVerifyCode.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class SendSignInVerifyCodeParser : ResponseParser<String>()
