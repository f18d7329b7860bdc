/*
 * Response parser giving a String for DoctorApi.getConfirmOldPhoneVerifyCode.
 */
package com.melbelia.inquiry.doctor.api

import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class GetConfirmOldPhoneVerifyCodeParser : ResponseParser<String>()
