/*
 * Shows a doctor's workbench screen: a profile header, a statistics panel with cumulative and
 * current-month tabs, badges for pending items, and tiles that open other screens. The await block
 * fetches the user info and the month data, keeps them in two fields, then fills the header, the
 * department chips, the figures and the badges. The load runs again on every resume and whenever
 * one of three event-bus keys fires. The tab listener reads the two stored objects, so switching
 * tabs redraws without a request. Tile clicks pass a login check first, and some also pass a
 * certification check that runs on the shared job.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.DoctorCertificationApi
import com.melbelia.inquiry.doctor.api.PrescriptionPharmacistAuditApi
import com.melbelia.inquiry.doctor.api.response.Certification
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.app.AppHelper
import com.melbelia.inquiry.doctor.business.mine.DoctorCertificationActivity
import com.melbelia.inquiry.doctor.view.ppw.OnlineStatusSelectionPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseFragment
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.spliceVertical
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.pt2px
import com.pelvatro.base.value.toString
import com.jeremyliao.liveeventbus.LiveEventBus
import com.noober.background.drawable.DrawableCreator
import kotlinx.android.synthetic.main.fragment_workbench.*
import rxhttp.async
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 工作台
 */
class WorkbenchFragment : CoroutineBaseFragment<Unit>() {

    /**
     * Factory for the fragment; it attaches an empty arguments bundle, and initData reads nothing
     * from it.
     */
    companion object {
        fun newInstance(): WorkbenchFragment {
            val args = Bundle().apply {
            }
            return WorkbenchFragment().apply {
                arguments = args
            }
        }
    }

    private var hasCreate = false
    /**
     * Holds the most recent certification check or online-status update. Each of those paths
     * cancels it before starting a new one, so only the latest request's outcome acts on the
     * screen.
     */
    private var job: Job? = null

    /**
     * Both fields start as default objects so the tab listener can read them safely before the
     * first load completes. The await block replaces them on every successful reload.
     */
    private var cumulativeData = User()//累计数据
    private var currentMonthData = User()//当月数据

    /**
     * Returns true. onResume and the event observers call againDoBusiness to reload, so repeated
     * runs of the await block are expected here.
     */
    override fun getEnableRepeatDoBusiness(): Boolean
        = true

    override fun bindLayout(): Int {
        return R.layout.fragment_workbench
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Reads currentItemIndex rather than the callback arguments. Index 0 shows the lifetime
        // totals and index 1 shows the month totals; any other index leaves the figures unchanged.
        mDslWorkbenchData.configTabLayoutConfig {
            //状态改变时回调, 请在此更新 界面
            setOnSelectViewChange { _, _, _, _ ->
                when (mDslWorkbenchData.currentItemIndex) {
                    0 -> {
                        updateData(
                            cumulativeData.clinicCount,
                            cumulativeData.freeClinicCount,
                            cumulativeData.platformOrderCount,
                            cumulativeData.clinicsOrderCount
                        )
                    }
                    1 -> {
                        updateData(
                            currentMonthData.clinicMonthCount,
                            currentMonthData.freeClinicMonthCount,
                            currentMonthData.platformOrderMonthCount,
                            currentMonthData.clinicsOrderMonthCount
                        )
                    }
                }
            }
        }
        // Every clickable tile is routed to onDebouchingClick through the same listener, so a new
        // tile must be added both here and to the when there.
        applyDebouchingClickListener(
            debouchingClick,
            mTvWorkbenchOnlineStatus,
            mLlWorkbenchServiceManagement,
            mLlWorkbenchDiagnosingManagement,
            mLlWorkbenchInquiryService,
            mLlWorkbenchFreeClinicService,
            mLlWorkbenchDrugOrderManagement,
            mLlWorkbenchPrescriptionDrugAudit,
            mLlWorkbenchAfterSaleOrder,
            mLlWorkbenchEvaluationManagement,
            mLlWorkbenchPrescriptionPharmacist,
            mLlWorkbenchQuickReplySettings,
            mLlWorkbenchQuickDrugOrderSettings
        )
    }

    /**
     * Any value posted on these three keys triggers a full reload. The payload is ignored, which
     * is why the type is Any.
     */
    override fun initEventBus() {
        LiveEventBus.get("2043", Any::class.java).observe(this, {
            againDoBusiness()
        })
        LiveEventBus.get("2039", Any::class.java).observe(this, {
            againDoBusiness()
        })
        LiveEventBus.get("2040", Any::class.java).observe(this, {
            againDoBusiness()
        })
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true)
            .statusBarColor(R.color._ffffff)
            .navigationBarEnable(false)
            .init()
    }

    override fun initData(arguments: Bundle?) {

    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = block@{
            // When logged out, the block returns before touching any view, so whatever the screen
            // last showed stays in place.
            if (!AppHelper.isLoggedIn()) return@block
            // Both requests are started before either is awaited, so they run concurrently. Both
            // results are assigned before any view is updated.
            val userInfo = DoctorApi.myInfo.async(this)
            val monthData = ApiHelper.getMyMonthData().async(this)
            cumulativeData = userInfo.await()
            currentMonthData = monthData.await()
            mTvWorkbenchName.text = cumulativeData.name
            updateOnlineStatus()
            mTvWorkbenchRating.text = cumulativeData.avgCommentScore
            mTvWorkbenchPracticeCategory.text = buildString {
                append("执业类别：")
                // If practitionerTypeList is null, the chain yields null and nothing is appended
                // after the label.
                append(cumulativeData.practitionerTypeList?.map { it.name }?.spliceVertical ?: "")
            }
            // The block runs on every resume and event, so old chips must be cleared first;
            // without this, each reload would append a duplicate set.
            mFblWorkbenchDepartment.removeAllViews()
            val pos = cumulativeData.clinicalDepartmentList?.size?.toInt()
            // The grey label chip always comes first, then one chip per department. If
            // clinicalDepartmentList is null, only the label remains.
            TextView(context).apply {
                text = "科室："
                setTextColor(getColorInt(R.color._525050))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(20F).toFloat())
                setBackgroundResource(R.color._ffffff)
                setPadding(0, pt2px(2F), pt2px(0F), pt2px(2F))
                minWidth = pt2px(60F)
                minHeight = pt2px(30F)
                gravity = Gravity.CENTER
            }.let { mFblWorkbenchDepartment.addView(it, -2, -2) }
            cumulativeData.clinicalDepartmentList?.forEach {
                TextView(context).apply {
                    text = it.name
                    setTextColor(getColorInt(R.color._b7472a))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(20F).toFloat())
                    setBackgroundResource(R.color._efefef)
                    setPadding(pt2px(10F), pt2px(2F), pt2px(10F), pt2px(2F))
                    minWidth = pt2px(60F)
                    minHeight = pt2px(30F)
                    gravity = Gravity.CENTER
                }.let { mFblWorkbenchDepartment.addView(it, -2, -2) }
            }
            // An 8pt by 8pt transparent drawable, used as the divider so the chips get even
            // spacing instead of a visible line.
            val drawable = DrawableCreator.Builder()
                .setSizeWidth(pt2px(8F).toFloat())
                .setSizeHeight(pt2px(8F).toFloat())
                .build()
            mFblWorkbenchDepartment.setDividerDrawable(drawable)
            mFblWorkbenchDepartment.setShowDivider(2)
            imageLoader.with {
                url = cumulativeData.avatar
                placeholder = R.color.defaultAvatar
            }.into(mCivWorkbenchAvatar)

            // After each load the figures come from the set that the selected tab shows.
            if (mDslWorkbenchData.currentItemIndex == 1) {
                updateData(
                    currentMonthData.clinicMonthCount,
                    currentMonthData.freeClinicMonthCount,
                    currentMonthData.platformOrderMonthCount,
                    currentMonthData.clinicsOrderMonthCount
                )
            } else {
                updateData(
                    cumulativeData.clinicCount,
                    cumulativeData.freeClinicCount,
                    cumulativeData.platformOrderCount,
                    cumulativeData.clinicsOrderCount
                )
            }

            updateRedPoint()

            if (!hasCreate) {
                hasCreate = true
            }
        }

    /**
     * Both the selected state and the label follow isOnline, so the text and any state-based
     * background switch together.
     */
    private fun updateOnlineStatus() {
        mTvWorkbenchOnlineStatus.isSelected = cumulativeData.isOnline
        mTvWorkbenchOnlineStatus.text = cumulativeData.isOnline.toString("在线", "离线")
    }

    /**
     * Fetches the certification record and then the user info in sequence. The action runs if the
     * user is flagged as an authenticated doctor or the record's status maps to PASSED. Otherwise
     * a confirm dialog offers to open DoctorCertificationActivity.
     */
    private fun checkDoctorCertificationStatus(block: () -> Unit) {
        job?.cancel()
        job = launch {
            val res = DoctorCertificationApi.certificationInfo.await()
            val user = DoctorApi.myInfo.await()
            if (user.isAuthDoctor || Certification.Status.PASSED == Certification.Status.find(res.status)) {
                block()
            } else {
                PopupViewHelper.showConfirmPopupView(rootView.context, "您需要通过专家认证才可使用该服务") {
                    DoctorCertificationActivity.start()
                }
            }
        }
    }

    /**
     * Same gate as the doctor check, except it reads auditStatus from the pharmacist audit API. On
     * failure the dialog leads to PrescriptionPharmacistCertificationActivity.
     */
    private fun checkPrescriptionPharmacistCertificationStatus(block: () -> Unit) {
        job?.cancel()
        job = launch {
            val res = PrescriptionPharmacistAuditApi.getAuditStatus().await()
            val user = DoctorApi.myInfo.await()
            if (user.isAuthDoctor || Certification.Status.PASSED == Certification.Status.find(res.auditStatus)) {
                block()
            } else {
                PopupViewHelper.showConfirmPopupView(rootView.context, "处方药师需先通过专家认证") {
                    PrescriptionPharmacistCertificationActivity.start()
                }
            }
        }
    }

    /**
     * A logged-out user is redirected and no tile acts. Service, prescribing and both reception
     * tiles require doctor certification. The drug-audit and pharmacist tiles require pharmacist
     * certification. Drug orders, after-sale, evaluation and both quick settings open directly.
     */
    override fun onDebouchingClick(view: View) {
        if (!AppHelper.isLoggedIn()) {
            AppHelper.jumpIfNotLoggedIn()
            return
        }
        when (view) {
            mTvWorkbenchOnlineStatus -> {//在线状态
                // Cancels any pending check before the popup opens. The selection callback then
                // stores a new job on the same field.
                job?.cancel()
                PopupViewHelper.show(view.context, OnlineStatusSelectionPopupView(
                    view.context) { onlineStatus ->
                    job = launch {
                        // The local flag and label change only after the request returns, so the
                        // shown status follows a completed server update.
                        DoctorApi.setOnlineStatus(onlineStatus).await()
                        cumulativeData.isOnline = onlineStatus
                        updateOnlineStatus()
                    }
                })
            }
            mLlWorkbenchServiceManagement -> {//服务管理
                checkDoctorCertificationStatus {
                    ServiceManagementActivity.start()
                }
            }
            mLlWorkbenchDiagnosingManagement -> {//开方管理
                checkDoctorCertificationStatus {
                    DiagnosingManagementActivity.start()
                }
            }
            mLlWorkbenchInquiryService -> {//接诊管理 问诊
                checkDoctorCertificationStatus {
                    InquiryServiceActivity.start()
                }
            }
            mLlWorkbenchFreeClinicService -> {//接诊管理 门诊
                checkDoctorCertificationStatus {
                    FreeClinicServiceActivity.start()
                }
            }
            mLlWorkbenchDrugOrderManagement -> {//药品管理 订单
                DrugOrderManagementActivity.start()
            }
            mLlWorkbenchPrescriptionDrugAudit -> {//处方药审核
                checkPrescriptionPharmacistCertificationStatus {
                    PrescriptionDrugAuditActivity.start()
                }
            }
            mLlWorkbenchAfterSaleOrder -> {//售后订单
                AfterSaleOrderActivity.start()
            }
            mLlWorkbenchEvaluationManagement -> {//评价管理
                EvaluationManagementActivity.start()
            }
            mLlWorkbenchPrescriptionPharmacist -> {//处方药师
                checkPrescriptionPharmacistCertificationStatus {
                    PrescriptionPharmacistCertificationActivity.start()
                }
            }
            mLlWorkbenchQuickReplySettings -> {//快捷回复设置
                // Both quick-settings screens are opened with false, and the drug-order one also
                // receives a fresh User rather than cumulativeData.
                QuickReplySettingsActivity.start(false)
            }
            mLlWorkbenchQuickDrugOrderSettings -> {//快捷药品开方设置
                QuickDrugOrderSettingsActivity.start(false, User())
            }
        }
    }

    /**
     * Reloads each time the fragment becomes visible, so counts and certification-dependent data
     * reflect changes made on other screens.
     */
    override fun onResume() {
        super.onResume()
        againDoBusiness()
    }

    /**
     * The same four slots show lifetime or monthly values. The caller chooses which set, in the
     * order consultations, free clinics, platform pharmacy orders, preparation pharmacy orders.
     */
    private fun updateData(
        inquiryNumber: Int,
        freeClinicNumber: Int,
        platformPharmacyBillingNumber: Int,
        preparationPharmacyBillingNumber: Int
    ) {
        mTvWorkbenchInquiryNumber.text = inquiryNumber.toString()
        mTvWorkbenchFreeClinicNumber.text = freeClinicNumber.toString()
        mTvWorkbenchPlatformPharmacyBillingNumber.text = platformPharmacyBillingNumber.toString()
        mTvWorkbenchPreparationPharmacyBillingNumber.text =
            preparationPharmacyBillingNumber.toString()
    }

    /**
     * Each badge follows one count from cumulativeData. A nonzero count is shown as text and made
     * visible; zero hides the badge with GONE, so it takes no space. For example,
     * unHandleClinicCount 3 shows "3", and 0 removes the badge. The evaluation badge uses
     * commentCount.
     */
    private fun updateRedPoint() {
        if (cumulativeData.unHandleClinicCount != 0) {
            tvRedPointInquiryService.text = cumulativeData.unHandleClinicCount.toString()
            tvRedPointInquiryService.visibility = View.VISIBLE
        } else {
            tvRedPointInquiryService.visibility = View.GONE
        }
        if (cumulativeData.unHandleFreeClinicCount != 0) {
            tvRedPointFreeClinicService.text = cumulativeData.unHandleFreeClinicCount.toString()
            tvRedPointFreeClinicService.visibility = View.VISIBLE
        } else {
            tvRedPointFreeClinicService.visibility = View.GONE
        }
        if (cumulativeData.unHandlePrescriptionCount != 0) {
            tvRedPointPrescriptionDrugAudit.text = cumulativeData.unHandlePrescriptionCount.toString()
            tvRedPointPrescriptionDrugAudit.visibility = View.VISIBLE
        } else {
            tvRedPointPrescriptionDrugAudit.visibility = View.GONE
        }
        if (cumulativeData.unHandleAfterSaleCount != 0) {
            tvRedPointAfterSaleOrder.text = cumulativeData.unHandleAfterSaleCount.toString()
            tvRedPointAfterSaleOrder.visibility = View.VISIBLE
        } else {
            tvRedPointAfterSaleOrder.visibility = View.GONE
        }
        if (cumulativeData.commentCount != 0) {
            tvRedPointEvaluationManagement.text = cumulativeData.commentCount.toString()
            tvRedPointEvaluationManagement.visibility = View.VISIBLE
        } else {
            tvRedPointEvaluationManagement.visibility = View.GONE
        }
    }
}
