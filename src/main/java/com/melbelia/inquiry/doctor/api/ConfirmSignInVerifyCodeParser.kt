/*
 * Response parser giving a Token for DoctorApi.confirmSignInVerifyCode.
 */
package com.melbelia.inquiry.doctor.api

import com.melbelia.inquiry.doctor.api.response.Token
import com.pelvatro.base.network.rxhttp.parser.ResponseParser

class ConfirmSignInVerifyCodeParser : ResponseParser<Token>()
