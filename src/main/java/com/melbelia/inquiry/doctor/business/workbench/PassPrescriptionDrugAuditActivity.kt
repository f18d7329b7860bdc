/*
 * Shows one prescription drug audit, passed in through start, with the patient's avatar, details,
 * apply time and drug list, and approves it. getAwaitBlock loads the doctor's profile to show
 * their electronic signature. initView reads the audit that initData stored from the launch
 * extras. Tapping the pass action in the title bar sends the review request, broadcasts APPROVED
 * on the event bus, returns RESULT_OK and closes the screen.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.PrescriptionDrugReviewApi
import com.melbelia.inquiry.doctor.api.response.PrescriptionDrugAudit
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.melbelia.inquiry.doctor.text.apiGender
import com.melbelia.inquiry.doctor.util.generatePassTextView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.imageLoader

import kotlinx.android.synthetic.main.activity_pass_prescription_drug_audit.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class PassPrescriptionDrugAuditActivity : CoroutineBaseTitleActivity<Unit>() {
    private lateinit var mTvPass: TextView

    companion object {
        private const val PRESCRIPTION_DRUG = "prescriptionDrug"

        /**
         * The audit travels as a Parcelable under PRESCRIPTION_DRUG, the same key initData reads
         * it back with.
         */
        fun start(prescriptionDrugAudit: PrescriptionDrugAudit) {
            val bundle = Bundle()

            bundle.putParcelable(PRESCRIPTION_DRUG, prescriptionDrugAudit)

            ActivityUtils.startActivity(bundle, PassPrescriptionDrugAuditActivity::class.java)
        }
    }

    private var prescriptionDrugAudit: PrescriptionDrugAudit? = null

    /**
     * Holds the running approval request so a new tap can cancel it before starting another.
     */
    private var rejectJob: Job? = null

    /**
     * The signature URL comes from the doctor's profile, not from the audit being reviewed.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val user = DoctorApi.getProfile().await()

        val electronicSignature = user.electronicSignature

        imageLoader.with {
            url = electronicSignature
        }.into(mIvElectronicSignature)

        // Hide the signature image when the doctor has no signature
        mIvElectronicSignature.visibility = if (electronicSignature.isNotEmpty()) View.VISIBLE else View.GONE
    }

    override fun initData(extras: Bundle?) {
        // Without extras the audit stays null, and initView renders from an empty User instead.
        if (extras != null) {
            prescriptionDrugAudit = extras.getParcelable(PRESCRIPTION_DRUG)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvPass = generatePassTextView
        mLlTitleRight.addView(mTvPass)

        // The drug list itself never scrolls vertically.
        val layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        // Falls back to a default User so the avatar and info labels can still be filled when no
        // audit was passed.
        val appUser = prescriptionDrugAudit?.appUser ?: User()

        imageLoader.with {
            url = appUser.avatar

            placeholder = R.color.defaultAvatar
        }.into(avatar)

        info.text = "${appUser.name} · ${appUser.age}岁 · ${appUser.gender.apiGender}"
        apply_time.text = "${prescriptionDrugAudit?.applyTime}申请"

        // A null goods list is passed to the adapter as null rather than as an empty list.
        val adapter = DrugsAdapter(prescriptionDrugAudit?.prescriptionDrugGoods as MutableList?)

        mRvPassPrescriptionDrugAudit.apply {
            this.layoutManager = layoutManager

            this.adapter = adapter
        }

        // Pass taps are routed through the debounced handler, onDebouchingClick.
        applyDebouchingClickListener(debouchingClick, mTvPass)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvPass -> {
                rejectJob?.cancel()

                // The steps below run only after the review call's await returns, so a failed
                // request skips the event, toast, result and finish.
                rejectJob = launch {
                    PrescriptionDrugReviewApi.doctorManageReview(prescriptionDrugAudit!!.id, null, 1).await()

                    // Tells listeners on this event key that the audit is now APPROVED.
                    LiveEventBusHelper.postEvent(
                        "6151 PrescriptionDrugAuditDetailsFragment",
                        PrescriptionDrugAudit.Status.APPROVED
                    )

                    showShortToast("通过成功")

                    // Lets the launching screen know the audit was approved.
                    setResult(Activity.RESULT_OK)

                    finish()
                }
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_pass_prescription_drug_audit
    }

    override fun bindTitle(): CharSequence {
        return "通过处方药审核"
    }
}
