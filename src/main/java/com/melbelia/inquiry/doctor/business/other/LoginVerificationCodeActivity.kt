/*
 * Logs in with the current phone and the entered code, signs the returned user into the IM SDK
 * with its txId and userSig, then passes the user to AppHelper.jumpIfTheInformationIsNotPerfect
 * with loginAndJumpMainActivity as its block.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.app.AppHelper
import com.melbelia.inquiry.doctor.util.TencentUtils
import rxhttp.await

class LoginVerificationCodeActivity : VerificationCodeActivity(), ILoginVerificationCode {

    override suspend fun codeInputCompleted(code: String) {
        val user = DoctorApi.loginByVerifyCode(phone, code)
            .await()
        TencentUtils.imLoginTimSDK(user.txId, user.userSig)
        AppHelper.jumpIfTheInformationIsNotPerfect(user) { AppHelper.loginAndJumpMainActivity(user) }
    }
}
