/*
 * After the user enters a reset code, confirms it with the server for the current phone, then
 * passes the phone and the returned token to SetPasswordActivity.forgetPasswordStart.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.response.Token
import rxhttp.await

class ForgetPasswordVerificationCodeActivity : VerificationCodeActivity(), IForgetPasswordVerificationCode {

    override
    suspend fun codeInputCompleted(code: String) =
        DoctorApi.confirmResetPwVerifyCode(phone, code)
            .await()
            .let { SetPasswordActivity.forgetPasswordStart(phone, it.token) }
}
