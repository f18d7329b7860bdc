/*
 * Provides one password screen for both registration and password recovery. The companion starters
 * put the phone and token into the extras, and initData reads them back. Subclasses supply confirm
 * through ISetPassword. initView wires two show/hide checkboxes and the confirm button. A confirm
 * tap checks the password's format and match locally, then runs confirm in a coroutine and closes
 * the screen.
 */
package com.melbelia.inquiry.doctor.business.other

import android.app.Activity
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.view.InputTextHelper
import kotlinx.android.synthetic.main.activity_set_password.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Description:   密码设置界面
 */
abstract class SetPasswordActivity : CoroutineBaseTitleActivity<Unit>(), ISetPassword {
    /**
     * Set from the PHONE extra in initData, so subclass code in confirm sees the real value only
     * after initData has run.
     */
    var phone: String = ""

    /**
     * Set from the TOKEN extra in initData; it stays at its initial value when that key is absent.
     */
    var token: String = ""

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

    override fun bindTitle(): CharSequence = "设置密码"

    /**
     * A missing bundle or key leaves the field unchanged instead of writing null into it.
     */
    override fun initData(extras: Bundle?) {
        extras?.let { bundle ->
            bundle.getString(PHONE)?.let { phone = it }
            bundle.getString(TOKEN)?.let { token = it }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        mCbSetPasswordShowPassword.setOnCheckedChangeListener { _, isChecked ->
            mCetSetPasswordPassword.transformationMethod = if (!isChecked) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            // Swapping the transformation method moves the cursor, so it is put back at the end of
            // the current text.
            mCetSetPasswordPassword.setSelection(mCetSetPasswordPassword.text.toString().length)
        }
        // Starts the field masked; the listener above runs only if this actually changes the
        // checkbox state.
        mCbSetPasswordShowPassword.isChecked = true
        mCbSetPasswordShowConfirmPassword.setOnCheckedChangeListener { _, isChecked ->
            mCetSetPasswordConfirmPassword.transformationMethod = if (!isChecked) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            mCetSetPasswordConfirmPassword.setSelection(mCetSetPasswordConfirmPassword.text.toString().length)
        }
        mCbSetPasswordShowConfirmPassword.isChecked = true
        InputTextHelper.Builder()
            .setMain(mTvSetPasswordConfirm)
            .addView(mCetSetPasswordPassword)
            .addView(mCetSetPasswordConfirmPassword)
            .setAlpha(true)
            .build()
        applyDebouchingClickListener(debouchingClick, mTvSetPasswordConfirm)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_set_password
    }

    /**
     * Holds the running confirm coroutine so a later tap can cancel it before starting a new one.
     */
    private var confirmJob: Job? = null

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvSetPasswordConfirm -> {
                // Cancelling first means that repeated taps never leave two confirm calls running
                // at once.
                confirmJob?.cancel()
                val password = mCetSetPasswordPassword.text.toString()
                // The whole text must be 6 to 16 characters drawn from letters, digits and the
                // listed symbols. For example, "abc12" (5 characters) fails, and so does anything
                // containing a space.
                if (!RegexUtils.isMatch("[a-zA-Z0-9-*/+.~!@#\$%^&*()]{6,16}\$", password)) {
                    showShortToast("请输入6-16位密码，可使用英文、数字、符号")
                    return
                }
                val confirmPassword = mCetSetPasswordConfirmPassword.text.toString()
                // Runs only after the format check passes, so a mismatch is reported only for a
                // password that is well formed.
                if (password != confirmPassword) {
                    showShortToast("确认密码与所输密码不一致")
                    return
                }
                // finish is reached only if confirm returns normally; if confirm throws or the job
                // is cancelled, the screen stays open.
                confirmJob = launch {
                    confirm(password)
                    finish()
                }
            }
        }
    }

    companion object {
        /**
         * 手机号
         */
        private const val PHONE = "phone"

        /**
         * token
         */
        private const val TOKEN = "token"

        /**
         * reified T lets this generic helper pass T::class.java. Both public starters go through
         * it, so the extras keys always match what initData reads.
         */
        private inline fun <reified T : Activity> start(phone: String, token: String) {
            val bundle = Bundle()
            bundle.putString(PHONE, phone)
            bundle.putString(TOKEN, token)
            ActivityUtils.startActivity(bundle, T::class.java)
        }

        /**
         * 忘记密码
         */
        fun forgetPasswordStart(phone: String, token: String) {
            start<ForgetPasswordSetPasswordActivity>(phone, token)
        }

        /**
         * 注册时的密码设置界面
         */
        fun registerStart(phone: String, token: String) {
            start<RegisterSetPasswordActivity>(phone, token)
        }
    }
}
