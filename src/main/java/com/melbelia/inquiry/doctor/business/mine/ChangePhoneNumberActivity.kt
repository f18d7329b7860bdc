package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.view.CountdownView
import kotlinx.coroutines.CoroutineScope

/**
 * 更换手机号, in two steps (from SetUpActivity): the current phone and its SMS code yield a token;
 * with it the new phone gets its code, and the new phone and that code change the bound phone.
 * Each step supplies its layout and its two calls through [IChangePhoneNumber]; both layouts carry
 * the same view ids.
 */
abstract class ChangePhoneNumberActivity : CoroutineBaseTitleActivity<Unit>(), IChangePhoneNumber {

    companion object {
        private const val TOKEN = "token"

        fun firstStart() = ActivityUtils.startActivity(ChangePhoneNumberFirstActivity::class.java)

        fun secondStart(token: String) =
            ActivityUtils.startActivity(Bundle().apply { putString(TOKEN, token) }, ChangePhoneNumberSecondActivity::class.java)
    }

    /** the token of the confirmed old phone (second step only) */
    protected var token = ""

    private val phoneView get() = findViewById<EditText>(R.id.mEtChangePhoneNumberPhone)
    private val codeView get() = findViewById<EditText>(R.id.mEtChangePhoneNumberVerificationCode)
    private val sendView get() = findViewById<CountdownView>(R.id.mCvChangePhoneNumberSendVerificationCode)
    private val nextView get() = findViewById<TextView>(R.id.mTvChangePhoneNumberNext)

    override fun bindLayout() = bindLayout

    override fun bindTitle(): CharSequence = "更换手机号"

    override fun initData(extras: Bundle?) {
        token = extras?.getString(TOKEN).orEmpty()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        applyDebouchingClickListener(debouchingClick, sendView, nextView)
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

    override fun onDebouchingClick(view: View) {
        val phone = phoneView.text.toString().trim()
        when (view) {
            sendView -> {
                if (!RegexUtils.isMobileExact(phone)) {
                    showShortToast("请输入正确的手机号")
                    sendView.resetState()
                    return
                }
                launch(onError = { sendView.resetState() }) {
                    sendVerificationCode(phone)
                    showShortToast("验证码已发送")
                }
            }
            nextView -> {
                val code = codeView.text.toString().trim()
                when {
                    !RegexUtils.isMobileExact(phone) -> showShortToast("请输入正确的手机号")
                    code.isEmpty() -> showShortToast("请输入验证码")
                    else -> launch { verificationCode(phone, code) }
                }
            }
        }
    }
}

/** Step 1: the phone bound now. */
class ChangePhoneNumberFirstActivity : ChangePhoneNumberActivity(), IChangePhoneNumberFirst {

    override suspend fun sendVerificationCode(phone: String) {
        DoctorApi.getConfirmOldPhoneVerifyCode(phone).await()
    }

    override suspend fun verificationCode(phone: String, verificationCode: String) {
        val result = DoctorApi.confirmChangePhoneVerifyCode(phone, verificationCode).await()
        secondStart(result.token)
        finish()
    }
}

/** Step 2: the new phone; on success the stored user carries it. */
class ChangePhoneNumberSecondActivity : ChangePhoneNumberActivity(), IChangePhoneNumberSecond {

    override suspend fun sendVerificationCode(phone: String) {
        DoctorApi.getConfirmNewPhoneVerifyCode(phone, token).await()
    }

    override suspend fun verificationCode(phone: String, verificationCode: String) {
        DoctorApi.changePhone(phone, verificationCode).await()
        MMKVHelper.user = MMKVHelper.user.apply { this.phone = phone }
        showShortToast("更换成功")
        finish()
    }
}
