/*
 * Runs a password-reset screen: the user sends a verification code to a phone number, then
 * confirms the code and sets a new password. Clicks from the send-code view and the reset button
 * both go through onDebouchingClick, which validates the input and then runs the API calls in
 * coroutines. A bus event resets the countdown view, and a successful reset signs the user out.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.app.AppHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.view.InputTextHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_change_password.*
import kotlinx.coroutines.CoroutineScope

class ChangePasswordActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        fun start() {
            ActivityUtils.startActivity(ChangePasswordActivity::class.java)
        }
    }

    override fun bindTitle() = "修改密码"

    override fun bindLayout() = R.layout.activity_change_password

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)

        // Ties the phone, code and new-password fields to the reset button.
        InputTextHelper.Builder()
            .addView(mCetChangePasswordPhone)
            .addView(mEtChangePasswordVerificationCode)
            .addView(mCetChangePasswordNewPassword)
            .setMain(mTvChangePasswordResetPassword)
            .setAlpha(true)
            .build()

        // Both views deliver their clicks to onDebouchingClick, which tells them apart by identity
        // in its when branches.
        applyDebouchingClickListener(
            debouchingClick,
            mCvChangePasswordSendVerificationCode,
            mTvChangePasswordResetPassword
        )
    }

    override fun initEventBus() {
        // Event "914" resets the verification code countdown
        LiveEventBus.get("914", Any::class.java).observe(this, Observer {
            mCvChangePasswordSendVerificationCode.resetState()
        })
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {

    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mCvChangePasswordSendVerificationCode -> {
                val phone = mCetChangePasswordPhone.text.toString()
                if (!RegexUtils.isMobileExact(phone)) {
                    showShortToast("请输入正确的手机号")
                    // Resets the view so a rejected number does not leave it in its sent state,
                    // and the user can try again at once.
                    mCvChangePasswordSendVerificationCode.resetState()
                } else {
                    launch {
                        DoctorApi.sendResetPwVerifyCode(phone).await()
                        // Shown only after await returns, so the toast follows a completed send
                        // request.
                        showShortToast("验证码已发送")
                    }
                }
            }
            mTvChangePasswordResetPassword -> {
                //先判断密码是不是正确
                val password = mCetChangePasswordNewPassword.text.toString()
                // The password must be 6 to 16 characters from the listed set, so "abc12" (5
                // characters) gets the toast and returns before any request.
                if (!RegexUtils.isMatch("[a-zA-Z0-9-*/+.~!@#$%^&*()]{6,16}$", password)) {
                    showShortToast("请输入6-16位密码，可使用英文、数字、符号")
                    return
                }

                val phone = mCetChangePasswordPhone.text.toString()
                val verifyCode = mEtChangePasswordVerificationCode.text.toString()

                launch {
                    // The confirm step must come first, because its token is a required argument
                    // of resetPassword.
                    val result = DoctorApi.confirmResetPwVerifyCode(phone, verifyCode).await()

                    DoctorApi.resetPassword(password, phone, result.token).await()
                    // Runs only after both awaits return, so a failed confirm or reset call never
                    // signs the user out.
                    AppHelper.signOutAndJumpMainActivity()
                }
            }
        }

    }
}
