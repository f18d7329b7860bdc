/*
 * Collects a phone number, checks its format, and hands it to the subclass's getVerificationCode
 * to request a code. Two companion starters open the forgot-password or register subclass. The
 * screen finishes itself when the code screen posts the "9355" event, which the observer here
 * receives.
 */
package com.melbelia.inquiry.doctor.business.other

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.view.ClearableEditText
import com.pelvatro.base.view.InputTextHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.view.BLTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 验证手机
 */
abstract class VerifyPhoneActivity : CoroutineBaseTitleActivity<Unit>(), IVerifyPhone {
    companion object {
        /**
         * 忘记密码
         */
        fun forgetPasswordStart() {
            ActivityUtils.startActivity(ForgetPasswordVerifyPhoneActivity::class.java)
        }

        /**
         * 注册
         */
        fun registerStart() {
            ActivityUtils.startActivity(RegisterVerifyPhoneActivity::class.java)
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_verify_phone
    }

    override fun bindTitle(): CharSequence {
        return "验证手机"
    }

    /**
     * No extras are read; this screen needs no input from its caller.
     */
    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        InputTextHelper.Builder()
            .setMain(findViewById<BLTextView>(R.id.mTvVerifyPhoneGetVerificationCode))
            .addView(findViewById<ClearableEditText>(R.id.mCetVerifyPhonePhone))
            .setAlpha(true)
            .build()
        debouchingClick.applyDebouchingClickListener(findViewById<BLTextView>(R.id.mTvVerifyPhoneGetVerificationCode))
    }

    override fun initEventBus() {
        // Observing with this activity as the lifecycle owner ties the subscription to its
        // lifecycle; the event carries no payload, only the signal to finish.
        LiveEventBus.get("9355", Any::class.java).observe(this, Observer<Any> {
            finish()
        })
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            findViewById<BLTextView>(R.id.mTvVerifyPhoneGetVerificationCode) -> {
                // The pending request is cancelled before validation, so even a tap with an
                // invalid number stops an earlier request.
                getVerificationCodeJob?.cancel()
                val text = findViewById<ClearableEditText>(R.id.mCetVerifyPhonePhone).text.toString()
                // RegexUtils.isMobileExact checks the trimmed-free text as entered, so spaces or
                // separators make the number fail and show the toast.
                if (!RegexUtils.isMobileExact(text)) {
                    showShortToast("请输入正确的手机号")
                    return
                }
                getVerificationCodeJob = launch {
                    // The subclass decides what happens with the number, such as which code to
                    // request and where to go next.
                    getVerificationCode(text)
                }
            }
        }
    }


    private var getVerificationCodeJob: Job? = null

    /**
     * The await block is empty, so this screen starts no background load of its own.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = { }
}
