/*
 * Response parser giving a Token for DoctorApi.confirmResetPwVerifyCode.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Token
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class ConfirmResetPwVerifyCodeParser : ResponseParser<Token>()
