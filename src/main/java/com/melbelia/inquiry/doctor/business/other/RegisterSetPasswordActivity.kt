/*
 * Registers the phone with the chosen password and the token held by SetPasswordActivity, then
 * shows a success toast. It then logs in with the same phone and password and passes the returned
 * user to AppHelper.jumpIfTheInformationIsNotPerfect. Login runs only after registration returns,
 * because each awaited call suspends until it completes.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.app.AppHelper
import kotlinx.coroutines.Job
import rxhttp.await

class RegisterSetPasswordActivity : SetPasswordActivity(), IRegisterSetPassword {

    override suspend fun confirm(password: String) =
        DoctorApi.signIn(phone, password, token)
            .await()
            .let {
                showShortToast("注册成功")
                login(password)
            }

    private lateinit var loginJob: Job

    suspend fun login(password: String) = DoctorApi.login(phone, password)
        .await()
        .let { AppHelper.jumpIfTheInformationIsNotPerfect(it) }
}
