/*
 * Edits the doctor's ID card number. initView builds the save text view and registers its click.
 * The await block fetches the profile, then adds that view to the title bar and fills the field,
 * so save appears only after loading succeeds. Saving cancels any earlier update, rejects empty
 * input and sends only idCardNo, finishing once the call returns.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.util.generateSaveTextView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.view.ClearableEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * @Description 编辑身份证
 */
class EditIDCardActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        fun start() {
            ActivityUtils.startActivity(EditIDCardActivity::class.java)
        }
    }

    private var updateProfileJob : Job? = null
    /**
     * Set in initView; onDebouchingClick compares the clicked view against it.
     */
    private lateinit var mTvSave : TextView

    override fun onDebouchingClick(view: View) {
        when (view) {
            // Matched by identity against the view built in initView, not by resource id.
            mTvSave -> {
                // 保存
                updateProfileJob?.cancel()
                val idCardNo = findViewById<ClearableEditText>(R.id.mCetEditIdCard).text.toString()
                if(idCardNo.isEmpty()){
                    showShortToast("请填写身份证")
                    return
                }
                // finish runs only after await returns; a failed or cancelled call leaves the
                // screen open.
                updateProfileJob = launch{
                    DoctorApi.updateProfile(idCardNo = idCardNo).await()
                    finish()
                }
            }
        }
    }

    /**
     * If getProfile throws, the following lines do not run, so the save view is never added to the
     * title bar.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val doctorProfile = DoctorApi.getProfile().await()
        mLlTitleRight.addView(mTvSave)
        findViewById<ClearableEditText>(R.id.mCetEditIdCard).setText(doctorProfile.idCardNo)
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvSave = this@EditIDCardActivity.generateSaveTextView
        applyDebouchingClickListener(
            debouchingClick,
            mTvSave,
        )
    }

    override fun bindLayout(): Int = R.layout.activity_edit_id_card

    override fun bindTitle(): CharSequence = "身份证"

    override fun initData(extras: Bundle?) {

    }
}
