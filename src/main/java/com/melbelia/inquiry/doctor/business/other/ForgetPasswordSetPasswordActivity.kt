/*
 * Sets a new password for a forgotten account by sending the new password, the inherited phone and
 * the token to the server, then shows a toast.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.DoctorApi

class ForgetPasswordSetPasswordActivity :
    SetPasswordActivity(),
    IForgetPasswordSetPassword {

    override suspend fun confirm(password: String) {

        DoctorApi.resetPassword(
            password,
            this.phone,
            this.token
        ).await()

        showShortToast("重设成功")

    }

}
