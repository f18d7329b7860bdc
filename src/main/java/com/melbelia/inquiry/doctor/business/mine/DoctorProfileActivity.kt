/*
 * Lets the doctor view and edit a profile introduction. The await block loads the current profile
 * and fills the edit text. A text watcher shows the typed length against 100. The save button
 * rejects empty text, otherwise launches an update carrying only the introduction and closes the
 * screen once it returns. Each save tap cancels the previously launched update first.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.noober.background.view.BLEditText
import com.noober.background.view.BLTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class DoctorProfileActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        fun start() {
            ActivityUtils.startActivity(DoctorProfileActivity::class.java)
        }
    }

    /**
     * Holds the last launched save so a repeated tap can cancel it; null until the first save.
     */
    private var updateProfileJob: Job? = null
    override fun onDebouchingClick(view: View) {
        when (view) {
            findViewById<BLTextView>(R.id.mTvDoctorProfileSave) -> {
                // 保存
                updateProfileJob?.cancel()
                val introduction = findViewById<BLEditText>(R.id.mEtDoctorProfile).text.toString()
                // The cancel above runs before this check, so tapping save with empty text also
                // stops an earlier save still in flight.
                if(introduction.isEmpty()){
                    showShortToast("请输入简介")
                    return
                }
                // finish runs only after await returns; if the call throws or the job is
                // cancelled, the screen stays open with the text intact.
                updateProfileJob = launch{
                    DoctorApi.updateProfile(introduction = introduction).await()
                    finish()
                }
            }
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val doctorProfile = DoctorApi.getProfile().await()
        findViewById<BLEditText>(R.id.mEtDoctorProfile).setText(doctorProfile.introduction)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        findViewById<BLEditText>(R.id.mEtDoctorProfile).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // When s is null the counter reads "null/100"; the 100 is only displayed, and no
                // length limit is set here.
                findViewById<TextView>(R.id.tvDoctorProfile).text = "${s?.length}/100"
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        applyDebouchingClickListener(
            debouchingClick,
            findViewById(R.id.mTvDoctorProfileSave),
        )
    }
    override fun bindLayout(): Int = R.layout.activity_doctor_profile

    override fun bindTitle(): CharSequence = "专家简介"

    override fun initData(extras: Bundle?) {

    }
}
