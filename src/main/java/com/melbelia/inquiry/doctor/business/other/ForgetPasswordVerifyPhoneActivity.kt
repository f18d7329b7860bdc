/*
 * Requests a password-reset code for the given phone, and calls
 * VerificationCodeActivity.forgetPasswordStart for that phone only after the awaited request has
 * completed.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.DoctorApi
import rxhttp.await

class ForgetPasswordVerifyPhoneActivity : VerifyPhoneActivity(), IForgetPasswordVerifyPhone {

    override suspend fun getVerificationCode(phone: String) {
        DoctorApi.sendResetPwVerifyCode(phone)
            .await()
        VerificationCodeActivity.forgetPasswordStart(phone)
    }
}
