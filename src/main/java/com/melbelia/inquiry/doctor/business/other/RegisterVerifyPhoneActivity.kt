/*
 * Sends a registration code to the phone and opens the code entry screen for that phone only once
 * the send call returns without throwing.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.DoctorApi

/**
 * Description:   注册时的验证码发送界面
 */
class RegisterVerifyPhoneActivity : VerifyPhoneActivity(), IRegisterVerifyPhone {
    override suspend fun getVerificationCode(phone: String) {
        DoctorApi.sendSignInVerifyCode(phone).await()
        VerificationCodeActivity.registerStart(phone)
    }
}
