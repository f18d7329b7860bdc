/*
 * Response parser giving a String for DoctorApi.getConfirmNewPhoneVerifyCode.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class GetConfirmNewPhoneVerifyCodeParser : ResponseParser<String>()
