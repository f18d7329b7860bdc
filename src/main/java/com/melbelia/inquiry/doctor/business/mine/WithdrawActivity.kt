/*
 * Shows the withdrawal screen. A suspend block loads the withdrawal info into the withdraw field,
 * caps the amount input, and fills in the title, balance and rule texts. showLoadSuccess switches
 * to a withdrawing status while a withdrawal is pending. Clicks pick a pay method in a popup, fill
 * in the allowed maximum, or check the form and submit it through WithdrawOrderApi before calling
 * againDoBusiness.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.PayMethod
import com.melbelia.inquiry.doctor.api.WithdrawOrderApi
import com.melbelia.inquiry.doctor.api.response.Withdraw
import com.melbelia.inquiry.doctor.view.gloading.GloadingStatus
import com.melbelia.inquiry.doctor.view.ppw.PayMethodPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.CashierInputFilter
import com.pelvatro.base.value.toString
import com.pelvatro.base.view.InputTextHelper
import kotlinx.android.synthetic.main.activity_withdraw.*
import kotlinx.coroutines.CoroutineScope

class WithdrawActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {
        fun start() {
            ActivityUtils.startActivity(WithdrawActivity::class.java)
        }
    }

    override fun bindTitle(): CharSequence = ""

    /**
     * Null until the user picks a method in the popup; applying while it is null only shows a
     * toast.
     */
    private var getType: PayMethod? = null //提现方式

    /**
     * Holds default values until getAwaitBlock replaces it, so taps made before loading finishes
     * see those defaults.
     */
    private var withdraw: Withdraw = Withdraw()

    override fun initView(savedInstanceState: Bundle?) {

        InputTextHelper.Builder().addView(mEtWithdrawAmount).setMain(mTvWithdrawApply).setAlpha(true).build()

        applyDebouchingClickListener(debouchingClick, mLlWithdrawMethod, mTvWithdrawAll, mTvWithdrawApply)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mLlWithdrawMethod -> {
                // The popup is given the current choice; its callback stores the picked method and
                // shows its text.
                val payMethodPopupView = PayMethodPopupView(this, getType) {
                    getType = it
                    mTvWithdrawMethod.text = it.textValue
                }
                PopupViewHelper.show(this, payMethodPopupView)
            }
            mTvWithdrawAll -> {
                // Uses the smaller of balance and today's remaining quota, e.g. balance 500 and
                // remainAmount 200 fill in 200, then the cursor moves to the end.
                val all = withdraw.balance.coerceAtMost(withdraw.remainAmount).toString()
                mEtWithdrawAmount.setText(all)
                mEtWithdrawAmount.setSelection(all.length)
            }
            mTvWithdrawApply -> {
                val type = getType
                if (type != null) {
                    // Empty or non-numeric text parses to 0.00, which reaches the
                    // greater-than-zero toast only after the account and name checks pass.
                    val amount = mEtWithdrawAmount.text.toString().toDoubleOrNull() ?: 0.00
                    val num = et_account.text
                    if (TextUtils.isEmpty(num.toString())) {
                        showShortToast("请输入收款号码")
                        return
                    }
                    val name = et_name.text
                    if (TextUtils.isEmpty(name.toString())) {
                        showShortToast("请输入收款人姓名")
                        return
                    }
                    if (amount == 0.00) {
                        showShortToast("提现金额需大于0")
                    } else {
                        // Account and name are read again inside the coroutine, and
                        // againDoBusiness runs only after the apply call's await returns.
                        launch {
                            val number = et_account.text.toString()
                            val name = et_name.text.toString()
                            WithdrawOrderApi.apply(type, amount, number, name, et_notes.text.toString()).await()
                            againDoBusiness()
                        }
                    }
                } else {
                    showShortToast("请选择提现方式")
                }
            }
        }
    }

    override fun showLoadSuccess() {
        // A pending withdrawal replaces the normal success view with the withdrawing status page.
        if (withdraw.isWithdrawing) {
            showLoadingStatus(GloadingStatus.WITHDRAW_WITHDRAWING.intValue)
        } else {
            super.showLoadSuccess()
        }
    }


    /**
     * Assigning filters drops any earlier filters on the field and bounds input by the same
     * min(balance, remainAmount) cap that withdraw-all fills in, so typed amounts cannot exceed
     * it.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        withdraw = WithdrawOrderApi.getWithdrawInfo().await()
        mEtWithdrawAmount
                .filters = arrayOf<InputFilter>(CashierInputFilter(withdraw.balance.coerceAtMost(withdraw.remainAmount)))


        mTvTitle.text = withdraw.isWithdrawing.toString("提现中", "提现")

        val balance = "当前可提现余额${withdraw.balance}元 手续费${withdraw.withdrawRate}%"
        mTvWithdrawBalance.text = balance
        val rule = " 提现规则：\n" +
                "1、每日提现额度为${withdraw.withdrawLimit}元，今日还剩额度${withdraw.remainAmount}元；\n" +
                "2、每日最多提现3次，今日还剩次数${withdraw.remainCount}次；\n\n" +
                "如有疑问请联系客服：\n" +
                "平台电话：${withdraw.telephone}"
        mTvWithdrawRule.text = rule
    }

    override fun bindLayout(): Int = R.layout.activity_withdraw

    override fun initData(extras: Bundle?) {
    }
}
