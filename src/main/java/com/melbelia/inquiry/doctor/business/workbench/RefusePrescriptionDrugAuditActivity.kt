/*
 * Lets a doctor reject a prescription drug audit with a written reason. `start` packs the audit
 * into the intent extras and opens this screen for a result, and `initData` reads the audit back.
 * `initView` wires the reject button and a live character counter on the reason field. On reject,
 * the reason is checked, the review API is called, and an event is posted. The screen then returns
 * RESULT_OK and closes.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.content.Intent
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.PrescriptionDrugReviewApi
import com.melbelia.inquiry.doctor.api.response.PrescriptionDrugAudit
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper

import kotlinx.android.synthetic.main.activity_refuse_prescription_drug_audit.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class RefusePrescriptionDrugAuditActivity : CoroutineBaseTitleActivity<Unit>() {

    //处方药审核详情
    private var prescriptionDrugAudit: PrescriptionDrugAudit? = null

    override fun initData(extras: Bundle?) {
        extras?.apply {
            prescriptionDrugAudit = getParcelable(PRESCRIPTION_DRUG)
        }
    }

    override fun bindTitle(): CharSequence? {
        return "拒绝处方药审核"
    }

    override fun bindLayout() = R.layout.activity_refuse_prescription_drug_audit

    override fun getAwaitBlock(): suspend (CoroutineScope.() -> Unit) {
        return {

        }
    }

    /**
     * Holds the in-flight rejection request. It is cancelled before each new launch, so repeated
     * taps leave only the latest request running.
     */
    private var job: Job? = null

    override fun initView(savedInstanceState: Bundle?) {

        setBackgroundColor(R.color._ffffff)

        applyDebouchingClickListener(debouchingClick, reject)
        // The counter reads "length/50"; for example, typing 12 characters shows "12/50". It only
        // updates after the first edit, so until then the layout's initial text is shown.
        addSizeListener(reason, reason_length, 50)

    }

    //拒绝
    override fun onDebouchingClick(view: View) {
        when (view) {
            reject -> {
                // A blank or whitespace-only reason shows a toast and returns without sending
                // anything. The same trimmed text is what gets sent.
                if (reason.text.toString().trim().isEmpty()) {
                    showShortToast("请输入拒绝原因")
                    return
                }
                job?.cancel()
                job = launch {
                    // `await` suspends until the request finishes. The event, toast, result and
                    // finish below run only if it completes without throwing.
                    PrescriptionDrugReviewApi.doctorManageReview(prescriptionDrugAudit!!.id, reason.text.toString().trim(), 2)
                            .await()
                    // Observers of this key receive NOT_APPROVED, so they can update without
                    // waiting for this activity's result.
                    LiveEventBusHelper.postEvent("6151 PrescriptionDrugAuditDetailsFragment", PrescriptionDrugAudit.Status.NOT_APPROVED)
                    showShortToast("拒绝成功")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * 监听输入的字数
     */
    fun addSizeListener(editText: EditText, textView: TextView, maxSize: Int) {
        editText.addTextChangedListener(object : TextWatcher {


            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Counts the untrimmed text length. `maxSize` is only displayed and does not limit
                // input.
                textView.text = "${editText.text.length}/$maxSize"
            }
        })
    }


    companion object {

        private const val PRESCRIPTION_DRUG = "prescriptionDrug"

        fun start(activity: Activity, prescriptionDrugAudit: PrescriptionDrugAudit) {
            val bundle = Bundle().apply {
                putParcelable(PRESCRIPTION_DRUG, prescriptionDrugAudit)
                putString("abc", "abc")
            }
            val intent = Intent(activity, RefusePrescriptionDrugAuditActivity::class.java)
            intent.putExtras(bundle)
            // The caller receives the RESULT_OK set after a successful rejection in
            // `onActivityResult` under request code 111.
            activity.startActivityForResult(intent, 111)
        }
    }
}
