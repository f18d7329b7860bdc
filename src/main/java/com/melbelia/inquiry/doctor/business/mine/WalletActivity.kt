/*
 * Shows the doctor's balance and income under a custom title layout, with entry rows to balance
 * details and withdrawal. The await block fetches both amounts in one request and writes them,
 * formatted, into two text views. initView registers the two entry rows with the debouncing
 * listener, and onDebouchingClick maps each row to its page. initImmersionBar makes the status bar
 * transparent and fits mTlTitleToolbar below it.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NumberUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.view.gloading.getGloadingHolder

import kotlinx.android.synthetic.main.activity_wallet.*
import kotlinx.android.synthetic.main.activity_wallet_title.*
import kotlinx.coroutines.CoroutineScope

class WalletActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        fun start() {
            ActivityUtils.startActivity(WalletActivity::class.java)
        }
    }

    override fun bindLayout() = R.layout.activity_wallet

    override fun bindTitleLayout() = R.layout.activity_wallet_title

    override fun bindTitle() = "余额"

    public override fun initGloadingHolder() {
        // The holder is built on the view with id mClWalletTitle, so that view must exist in one
        // of the bound layouts.
        gloadingHolder = getGloadingHolder(findViewById<View>(R.id.mClWalletTitle))
    }

    override fun initData(extras: Bundle?) {}

    override fun initView(savedInstanceState: Bundle?) {
        applyDebouchingClickListener(debouchingClick, mLlWalletDetail, mLlWalletWithdrawal)
    }

    override fun onDebouchingClick(view: View) {
        // Views other than the two registered rows fall through the when and do nothing.
        when (view) {
            mLlWalletDetail -> BalanceDetailsActivity.start()
            mLlWalletWithdrawal -> WithdrawActivity.start()

        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(mTlTitleToolbar)
                .transparentStatusBar()
                .keyboardEnable(true)
                .navigationBarEnable(false)
                .init()
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val doctor = DoctorApi.getBalanceAndIncome().await()
        mTvWalletBalance.text = NumberUtils.format(doctor.balance, 2)
        mTvWalletIncome.text = NumberUtils.format(doctor.income, 2)
    }
}
