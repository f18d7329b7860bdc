/*
 * Once the code is entered, the server checks it for this phone, and the token it returns goes
 * with the phone to the registration password screen.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.DoctorApi

/**
 * Description:   注册验证码输入界面
 */
class RegisterVerificationCodeActivity : VerificationCodeActivity(), IRegisterVerificationCode {
    override suspend fun codeInputCompleted(code: String) {
        val token=DoctorApi.confirmSignInVerifyCode(phone, code).await()
        SetPasswordActivity.registerStart(phone, token.token)
    }
}
