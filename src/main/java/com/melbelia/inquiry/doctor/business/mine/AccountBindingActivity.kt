/*
 * Shows whether the account is bound to WeChat and Alipay, and lets the user bind or unbind each
 * one. getAwaitBlock fetches the binding info into user and updates the two status labels. The
 * click handlers for the two rows, registered in initView, branch on that cached user. Each branch
 * launches a coroutine that calls the binding API and then calls againDoBusiness. Each provider
 * keeps its own Job, so a new action cancels that provider's earlier one.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.SystemParamApi
import com.melbelia.inquiry.doctor.api.request.BindOtherAuthType
import com.melbelia.inquiry.doctor.api.request.RemoveBindingType
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.util.AuthorizeHelper
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.value.toString
import kotlinx.android.synthetic.main.activity_account_binding.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class AccountBindingActivity : CoroutineBaseTitleActivity<Any>() {

    companion object {
        fun start() {
            ActivityUtils.startActivity(AccountBindingActivity::class.java)
        }
    }

    /**
     * Holds default flags until getAwaitBlock replaces it, so a tap before the first fetch acts on
     * those defaults.
     */
    private var user: User = User()

    override fun bindTitle(): CharSequence = "账号绑定"

    //<editor-fold desc="以上是初始化">
    override fun bindLayout() = R.layout.activity_account_binding

    override fun initData(extras: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Only these two rows get the debounced listener, which is why onDebouchingClick checks
        // just them.
        applyDebouchingClickListener(debouchingClick, mLlAccountBindingWechat, mLlAccountBindingAlipay)
    }
    //</editor-fold>

    var wechatJob: Job? = null
    override fun onDebouchingClick(view: View) {
        if (mLlAccountBindingWechat == view) {   //微信认证
            // A bound account asks for confirmation before unbinding, while an unbound one goes
            // straight to authorization.
            if (user.isBindWechat) {
                PopupViewHelper.showConfirmPopupView(this, "确定解绑该微信吗？") {
                    // Cancelling first means a newer WeChat action replaces any still-running one.
                    wechatJob?.cancel()
                    wechatJob = launch {
                        DoctorApi.removeBinding(RemoveBindingType.WECHAT)
                                .await()
                        againDoBusiness()
                    }
                }
            } else {
                wechatJob?.cancel()
                wechatJob = launch {
                    // The code returned by the authorize helper is what bindOtherAuth sends with
                    // the bind request.
                    val code = AuthorizeHelper.wechatAuthorize()
                    DoctorApi.bindOtherAuth(BindOtherAuthType.WECHAT, code)
                            .await()
                    againDoBusiness()
                }
            }
        } else if (mLlAccountBindingAlipay == view) { //支付宝认证
            if (user.isBindAliPay) {
                PopupViewHelper.showConfirmPopupView(this, "确定解绑该支付宝吗？") {
                    alipayJob?.cancel()
                    alipayJob = launch {
                        DoctorApi.removeBinding(RemoveBindingType.ALIPAY)
                                .await()
                        againDoBusiness()
                    }
                }
            } else {
                alipayJob?.cancel()
                alipayJob = launch {
                    // Alipay binding makes three calls in order: it fetches a query sign,
                    // authorizes with it, then binds with the returned code.
                    val querySign = SystemParamApi.getAliPayQuerySign().await().querySign
                    val code = AuthorizeHelper.alipayAuthorize(this@AccountBindingActivity, querySign)
                    DoctorApi.bindOtherAuth(BindOtherAuthType.ALIPAY, code)
                            .await()
                    againDoBusiness()
                }
            }
        }
    }

    /**
     * Serves Alipay the way wechatJob serves WeChat.
     */
    var alipayJob: Job? = null

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {
            // Replaces the cached user, so later taps branch on these flags.
            user = DoctorApi.getOtherAuthInfo().await()

            run {
                // The flag sets the label's selected state and picks 已绑定 (bound) or 未绑定 (unbound).
                val flag = user.isBindWechat
                mTvAccountBindingWechat.run {
                    isSelected = flag
                    text = flag.toString("已绑定", "未绑定")
                }
            }
            // This does the same rendering for Alipay in its own run block, so each block has its
            // own flag.
            run {
                val flag = user.isBindAliPay
                mTvAccountBindingAlipay.run {
                    isSelected = flag
                    text = flag.toString("已绑定", "未绑定")
                }
            }

        }
    }


}
