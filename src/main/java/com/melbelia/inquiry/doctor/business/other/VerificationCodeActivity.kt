/*
 * Shows a six-digit code entry screen for a phone number that one of three companion starters
 * passes to a chosen subclass. The number is read from the Bundle extras and shown in the prompt
 * text. When the PasswordInputView reports a full code, a coroutine runs the subclass's
 * codeInputCompleted, posts the "9355" event and closes the screen. The resend countdown view
 * requests a new code through DoctorApi, picking the endpoint by the runtime subclass. Each of the
 * two Job fields is cancelled before its next launch.
 */
package com.melbelia.inquiry.doctor.business.other

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SpanUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.view.CountdownView
import com.pelvatro.base.view.PasswordInputView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 验证码
 */
abstract class VerificationCodeActivity : CoroutineBaseTitleActivity<Unit>(), IVerificationCode {
    companion object {
        private const val PHONE = "phone"

        /**
         * Reified and inline so T::class.java resolves to the concrete subclass at each call site;
         * the phone goes in under the PHONE key that initData reads back.
         */
        private inline fun <reified T : Activity> start(phone: String) {
            val bundle = Bundle()
            bundle.putString(PHONE, phone)
            ActivityUtils.startActivity(bundle, T::class.java)
        }

        /**
         * 忘记密码
         */
        fun forgetPasswordStart(phone: String) {
            start<ForgetPasswordVerificationCodeActivity>(phone)
        }

        /**
         * 注册
         */
        fun registerStart(phone: String) {
            start<RegisterVerificationCodeActivity>(phone)
        }

        /**
         * 正常登录
         */
        fun loginStart(phone: String) {
            start<LoginVerificationCodeActivity>(phone)
        }
    }

    /**
     * 手机号码
     */
    var phone = ""

    override fun bindLayout(): Int {
        return R.layout.activity_verification_code
    }

    override fun bindTitle(): CharSequence {
        return "输入验证码"
    }

    override fun initData(extras: Bundle?) {
        // If the extra is missing or null, phone stays the empty string and both the prompt and
        // resend requests use it as is.
        extras?.getString(PHONE)?.let { phone = it }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        SpanUtils.with(findViewById<TextView>(R.id.mTvVerificationCodePhone))
            .append("6位验证码已经发送至")
            .append(" " + phone)
            .setForegroundColor(getColorInt(R.color._525050))
            .setBold()
            .create()
        findViewById<PasswordInputView>(R.id.mPivVerificationCodePhone)
            .setInputListener { code ->
                codeInputCompletedJob?.cancel()
                codeInputCompletedJob = launch {
                    codeInputCompleted(code)
                    // Posted only after codeInputCompleted returns; VerifyPhoneActivity observes
                    // this same key and finishes, so the phone screen closes along with this one.
                    LiveEventBusHelper.postEvent("9355")
                    finish()
                }
            }

        showShortToast("验证码发送成功")
        // Start the countdown before the resend click listener is attached
        findViewById<CountdownView>(R.id.mCvVerificationCodeResend).performClick()
        // Because this listener is attached only after the performClick above, that first click
        // never reaches onDebouchingClick and sends no request; only later taps resend.
        debouchingClick.applyDebouchingClickListener(findViewById<CountdownView>(R.id.mCvVerificationCodeResend))
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            // The view passed in is compared with the resend view found by id; any other view
            // falls through and does nothing.
            findViewById<CountdownView>(R.id.mCvVerificationCodeResend) -> {
                // The previous resend request is cancelled before the next, so at most one is
                // launched at a time from this screen.
                sendSignInVerifyCodeJob?.cancel()
                // The toast appears before the request is sent, so it shows even if the call later
                // fails.
                showShortToast("验证码发送成功")
                sendSignInVerifyCodeJob = launch {
                    // Each flow resends the code of its own kind, as its first send did.
                    when (this@VerificationCodeActivity) {
                        is LoginVerificationCodeActivity -> DoctorApi.sendLoginVerifyCode(phone).await()
                        is ForgetPasswordVerificationCodeActivity -> DoctorApi.sendResetPwVerifyCode(phone).await()
                        else -> DoctorApi.sendSignInVerifyCode(phone).await()
                    }
                }
            }
        }
    }

    private var sendSignInVerifyCodeJob: Job? = null

    private var codeInputCompletedJob: Job? = null

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = { }

    override fun onBackPressed() {
        // super.onBackPressed runs only from the confirm callback, so back navigation happens only
        // after the user confirms.
        PopupViewHelper.showConfirmPopupView(this, "点击 返回 将中断操作，确定返回？") { super.onBackPressed() }
    }
}
