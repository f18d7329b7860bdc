/*
 * Runs the doctor sign-in screen, which switches one container between a password form and a
 * verification-code form as a checkbox toggles. Each toggle builds a new fragment and replaces the
 * old one, so text typed into the other form is not kept. Both forms refuse to send a request
 * until the agreement box is ticked. The code form sends a code, signs into IM with the stored
 * user and opens the code-entry screen, while the password form logs in and passes the returned
 * user to AppHelper. A Pocket posted on the "2022" bus key sets a flag, and the agreement box is
 * ticked at the next onResume.
 */
package com.melbelia.inquiry.doctor.business.other

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.app.AppHelper
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.TencentUtils
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.value.toString
import com.pelvatro.base.view.InputTextHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.fragment_password_login.*
import kotlinx.android.synthetic.main.fragment_verification_code_login.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Entry screen that holds the title bar, the method toggle and the fragment container, and closes
 * itself from the close control.
 */
class LoginActivity : CoroutineBaseActivity<Unit>() {

    companion object {
        fun start() {
            ActivityUtils.startActivity(LoginActivity::class.java)
        }
    }

    /**
     * titleBar pads the title bar down by the status bar height, and dark status bar icons stay
     * readable on the white background set in initView.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).run {
            titleBar(mLlLoginTitleBar)
            statusBarDarkFont(true)
            navigationBarEnable(false)
            init()
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

    override fun bindLayout(): Int {
        return R.layout.activity_login
    }

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        // Checked shows the password form and unchecked shows the code form.
        mCbLoginMethod.setOnCheckedChangeListener { buttonView, isChecked ->
            buttonView.text = isChecked.toString("验证码登录", "密码登录")
            val fragment =
                if (isChecked) PasswordLoginFragment.newInstance() else VerificationCodeLoginFragment.newInstance()
            // Each toggle places a new instance in the container, so any input in the form being
            // left is discarded with it.
            FragmentUtils.replace(supportFragmentManager, fragment, R.id.mFlLoginContainer)
        }
        // This is set after the listener is attached so the listener runs and places the password
        // form first. CompoundButton only calls its listener when the state actually changes.
        mCbLoginMethod.isChecked = true
        // Clicks on the close control are routed to onDebouchingClick below.
        applyDebouchingClickListener(debouchingClick, mLlLoginClose)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mLlLoginClose -> finish()
        }
    }

    /**
     * Phone-only form that asks for a login code and then moves to the code-entry screen.
     */
    class VerificationCodeLoginFragment : CoroutineBaseFragment<Unit>() {

        companion object {
            fun newInstance(): VerificationCodeLoginFragment {
                val args = Bundle()
                val fragment = VerificationCodeLoginFragment()
                fragment.arguments = args
                return fragment
            }
        }

        /**
         * Keeps the running send request so that the next tap can cancel it before starting
         * another.
         */
        private var sendLoginVerifyCodeJob: Job? = null
        /**
         * Set by the bus observer and used up in onResume. True means the agreement box should be
         * ticked the next time this fragment resumes.
         */
        private var isAgree = false

        override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
            = {}

        override fun bindLayout(): Int {
            return R.layout.fragment_verification_code_login
        }

        override fun initData(arguments: Bundle?) {

        }

        override fun initView(savedInstanceState: Bundle?) {
            Log.e("initView", "ss")
            InputTextHelper.Builder()
                .addView(mCetVerificationCodeLoginPhone)
                .setMain(mTvVerificationCodeLoginGetVerificationCode)
                .setAlpha(true)
                .build()

            // SpanUtils applies setClickSpan to the segment appended just before it, so only the
            // bracketed agreement title is coloured and clickable, with no underline (false).
            SpanUtils.with(mTvVerificationCodeLoginUserAgreement)
                .append("我已阅读并同意")
                .append("《全民中医平台专家入驻协议》")
                .setClickSpan(getColorInt(R.color._b7472a), false) {
                    UserAgreementActivity.start(1)
                }
                .create()

            applyDebouchingClickListener(debouchingClick, mTvVerificationCodeLoginGetVerificationCode)
        }

        override fun onResume() {
            // The flag is cleared after use, so a later resume with no new event leaves the box as
            // the user last set it.
            if (isAgree) {
                mCbVerificationCodeLoginUserAgreement.isChecked = true
                isAgree = false
            }
            super.onResume()
        }

        override fun initEventBus() {
            // Both fragments observe the same "2022" key, so one posted Pocket sets the flag in
            // whichever of them exists.
            LiveEventBus.get("2022", Pocket::class.java).observe(this, Observer<Pocket> {
                isAgree = true
            })
        }


        override fun onDebouchingClick(view: View) {
            when (view) {
                mTvVerificationCodeLoginGetVerificationCode -> {
                    // The cancel comes before validation, so a tap that then fails a check still
                    // stops any earlier pending send.
                    sendLoginVerifyCodeJob?.cancel()
                    val phone = mCetVerificationCodeLoginPhone.text.toString()
                    // For example, a number containing a letter or too few digits stops here with
                    // a toast and sends nothing.
                    if (!RegexUtils.isMobileExact(phone)) {
                        showShortToast("请输入正确的手机号")
                        return
                    }
                    if (!mCbVerificationCodeLoginUserAgreement.isChecked) {
                        showShortToast("请阅读并同意用户协议")
                        return
                    }
                    // The IM sign-in and the move to VerificationCodeActivity run only after the
                    // send call's await returns.
                    sendLoginVerifyCodeJob = launch {
                        DoctorApi.sendLoginVerifyCode(phone).await()
                        // imLoginTimSDK
                        val user = MMKVHelper.user
                        TencentUtils.imLoginTimSDK(user.txId, user.userSig)
                        VerificationCodeActivity.loginStart(phone)
                    }
                }
            }
        }
    }

    /**
     * Phone-and-password form that also links to password recovery and registration.
     */
    class PasswordLoginFragment : CoroutineBaseFragment<Unit>() {

        companion object {
            fun newInstance(): PasswordLoginFragment {
                val args = Bundle()
                val fragment = PasswordLoginFragment()
                fragment.arguments = args
                return fragment
            }
        }

        /**
         * Keeps the running login request so that a repeated tap can cancel it first.
         */
        private var loginJob: Job? = null

        /**
         * Same role as in the code form: it is set from the bus and consumed on the next onResume.
         */
        private var isAgree = false

        override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
            = {}

        override fun bindLayout(): Int {
            return R.layout.fragment_password_login
        }

        override fun initData(arguments: Bundle?) {

        }

        override fun initView(savedInstanceState: Bundle?) {
            // Unchecked shows the password as plain text and checked masks it, so the isChecked =
            // true below starts the field masked.
            mCbPasswordLoginShowPassword.setOnCheckedChangeListener { buttonView, isChecked ->
                //点击按钮让EditText里面的文本明文暗文发生改变
                mCetPasswordLoginPassword.run {
                    transformationMethod =
                        if (!isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
                    setSelection(text.toString().length)//重新让光标定位到文本最后一个字符的后面
                }
            }
            mCbPasswordLoginShowPassword.isChecked = true

            InputTextHelper.Builder()
                .addView(mCetPasswordLoginPhone)
                .addView(mCetPasswordLoginPassword)
                .setMain(mTvPasswordLoginLogin)
                .setAlpha(true)
                .build()

            // Two segments are clickable: the agreement title opens UserAgreementActivity with 1
            // and the following policy text opens it with 3. The leading phrase stays plain.
            SpanUtils.with(mTvPasswordLoginUserAgreement)
                .append("我已阅读并同意")
                .append("《全民中医平台专家入驻协议》")
                .setClickSpan(getColorInt(R.color._b7472a), false) {
                    UserAgreementActivity.start(1)
                }
                .append("和《隐私政策》")
                .setClickSpan(getColorInt(R.color._b7472a), false) {
                    UserAgreementActivity.start(3)
                }
                .create()
            applyDebouchingClickListener(
                debouchingClick,
                mTvPasswordLoginForgetPassword,
                mTvPasswordLoginRegister,
                mTvPasswordLoginLogin
            )
        }

        override fun onResume() {
            if (isAgree) {
                mCbPasswordLoginUserAgreement?.isChecked = true
                isAgree = false
            }
            super.onResume()
        }

        override fun initEventBus() {
            LiveEventBus.get("2022", Pocket::class.java).observe(this, Observer<Pocket> {
                isAgree = true
            })
        }

        override fun onDebouchingClick(view: View) {
            when (view) {
                // Both links open VerifyPhoneActivity through different entry points, and only the
                // login button touches loginJob.
                mTvPasswordLoginForgetPassword -> {
                    VerifyPhoneActivity.forgetPasswordStart()
                }
                mTvPasswordLoginRegister -> {
                    VerifyPhoneActivity.registerStart()
                }
                mTvPasswordLoginLogin -> {
                    // Any earlier login request is cancelled first, even if the agreement check
                    // below then rejects the tap.
                    loginJob?.cancel()
                    if (!mCbPasswordLoginUserAgreement.isChecked) {
                        showShortToast("请阅读并同意用户协议")
                        return
                    }
                    // Both fields are read once, before launching, so edits made while the request
                    // runs are not sent.
                    val phone = mCetPasswordLoginPhone.text.toString()
                    val password = mCetPasswordLoginPassword.text.toString()
                    loginJob = launch {
                        // AppHelper receives the user only after login's await returns, and that
                        // call finishes the sign-in and opens the main screen.
                        val user = DoctorApi.login(phone, password).await()
                        AppHelper.loginAndJumpMainActivity(user)
                    }
                }
            }
        }
    }
}
