/*
 * Shows the result of one course audit. The id comes in through start and is read back in
 * initData, and getAwaitBlock then uses it to fetch the audit detail and fill in the time, the
 * refusal reason and the platform phone note. A button added to the title bar reopens
 * StartCourseActivity with the same id, and viewKefu1 opens ConversationServiceActivity; both
 * clicks go through the debounced handler.
 */
package com.melbelia.inquiry.doctor.business.course

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorCourseApi
import com.melbelia.inquiry.doctor.business.ConversationServiceActivity
import com.melbelia.inquiry.doctor.util.generateAgainInitiateCourseTextView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity

import kotlinx.android.synthetic.main.activity_audit_result_query.*
import kotlinx.coroutines.CoroutineScope

/**
 * The id is handed over in the intent extras, so each open instance shows its own audit.
 */
class AuditResultQueryActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        private const val ID = "id"
        /**
         * Puts the id into a Bundle under the ID key, which is the same key initData reads back.
         */
        fun start(id : Long) {
            ActivityUtils.startActivity(Bundle().apply { putLong(ID, id) }, AuditResultQueryActivity::class.java)
        }
    }

    /**
     * Stays 0 until initData stores the extra; getAwaitBlock sends this value in its request, so
     * initData has to run first.
     */
    private var id = 0L

    override fun bindLayout(): Int = R.layout.activity_audit_result_query

    override fun bindTitle(): CharSequence = "审核结果查询"

    private lateinit var mTvAgainInitiateCourse : TextView

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        mTvAgainInitiateCourse = generateAgainInitiateCourseTextView
        mLlTitleRight.addView(mTvAgainInitiateCourse)
        // Registers both views with the debounced listener, so their taps arrive in
        // onDebouchingClick instead of in separate click handlers.
        applyDebouchingClickListener(debouchingClick, mTvAgainInitiateCourse, viewKefu1)
    }

    override fun initData(extras: Bundle?) {
        // A null Bundle and a Bundle without the key both leave the id at 0.
        id = extras?.getLong(ID) ?: 0L
    }

    override fun onDebouchingClick(view: View) {
        when(view) {
            mTvAgainInitiateCourse -> {
                //再次发起课程
                StartCourseActivity.start(id)
            }
            viewKefu1 -> {
                //客服
                ConversationServiceActivity.start()
            }

        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val result = DoctorCourseApi.getAuditDetail(id).await()
        tvTime.text = result.auditTime
        tvRefuseReason.text = result.refuseReason
        tvPlatformPhone.text = "注：如有疑问，请拨打客服电话进行咨询或联系在线客服\n平台电话：${result.platformPhone}"
    }
}
