/*
 * Fetches the signed-in doctor in the base fragment's await block, fills the header from the
 * result, and routes each debounced entry tap to its screen. Fetch and render run together in that
 * block, so every reload both refetches and repaints the same views.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.response.User
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.util.imageLoader
import kotlinx.android.synthetic.main.fragment_mine.*
import kotlinx.coroutines.CoroutineScope

/**
 * The 我的 tab of MainActivity: the doctor's summary (/api/doctor/getMyInfo) and the entries to the
 * mine screens nothing else opens. The summary is loaded again each time the tab is shown or
 * resumed, so edits made on those screens show when the doctor comes back.
 */
class MineFragment : CoroutineBaseFragment<User>() {

    companion object {
        fun newInstance() = MineFragment()
    }

    override fun bindLayout() = R.layout.fragment_mine

    override fun initData(arguments: Bundle?) {
    }

    /**
     * Must stay true, because the reload on resume and the one in onHiddenChanged both run the
     * await block again.
     */
    override fun getEnableRepeatDoBusiness() = true

    override fun initImmersionBar() {
        // titleBar pads mLlMineTitle by the status-bar height so the transparent bar does not
        // cover it, and the status icons are drawn dark.
        ImmersionBar.with(this).titleBar(mLlMineTitle).transparentStatusBar().statusBarDarkFont(true).init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        applyDebouchingClickListener(
            debouchingClick,
            mTvMinePersonalData, mTvMineElectronicSignature, mTvMineDoctorCertification,
            mTvMinePracticeCategoryCertification, mTvMineMyClinic, mTvMineWallet,
            mTvMineStudentsOrFans, mTvMineMessageCenter, mTvMineSetUp
        )
    }

    /**
     * Renders before returning the user as the block's result. A failed request throws at await,
     * before render, so the values shown before stay.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> User = {
        val user = DoctorApi.myInfo.await()
        render(user)
        user
    }

    private fun render(user: User) {
        mTvMineName.text = user.name
        mTvMinePhone.text = user.phone
        mTvMineCertificationStatus.setText(if (user.isAuthDoctor) R.string.mine_certified else R.string.mine_not_certified)
        // Balance and income are shown with two decimals inside the mine_balance and mine_income
        // strings; for example, 12.5 becomes "12.50".
        mTvMineBalance.text = getString(R.string.mine_balance, String.format("%.2f", user.balance))
        mTvMineIncome.text = getString(R.string.mine_income, String.format("%.2f", user.income))
        // An empty avatar skips loading, so the view keeps what it showed before. While an image
        // loads, the defaultAvatar colour fills the view.
        if (user.avatar.isNotEmpty()) {
            imageLoader.with {
                url = user.avatar
                placeholder = R.color.defaultAvatar
            }.into(mIvMineAvatar)
        }
    }

    /** MainActivity shows and hides its tabs instead of resuming them, so showing the tab reloads too. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // isResumed keeps a show that happens while the fragment is not resumed from fetching; the
        // later resume reloads instead.
        if (!hidden && isResumed) againDoBusiness()
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvMinePersonalData -> PersonalDataActivity.start()
            mTvMineElectronicSignature -> ElectronicSignatureActivity.start()
            mTvMineDoctorCertification -> DoctorCertificationActivity.start()
            mTvMinePracticeCategoryCertification -> PracticeCategoryCertificationActivity.start()
            mTvMineMyClinic -> MyClinicActivity.start()
            mTvMineWallet -> WalletActivity.start()
            mTvMineStudentsOrFans -> MyStudentsOrFansActivity.start()
            mTvMineMessageCenter -> MessageCenterActivity.start()
            mTvMineSetUp -> SetUpActivity.start()
        }
    }
}
