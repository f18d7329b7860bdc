/*
 * Lets the doctor edit their name. The current name is fetched from the profile and filled into
 * the edit box. Tapping save rejects an empty box with a toast, otherwise sends the new name and
 * closes the screen once the update returns.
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
 * 编辑姓名
 */
class EditNameActivity : CoroutineBaseTitleActivity<Unit>() {

    private var updateProfileJob: Job? = null
    private lateinit var mTvSave: TextView

    companion object {
        fun start() = ActivityUtils.startActivity(EditNameActivity::class.java)
    }

    override fun bindLayout(): Int = R.layout.activity_edit_name

    override fun bindTitle(): CharSequence = "姓名"

    override fun initView(savedInstanceState: Bundle?) {
        // The save view is created here but is not put in the title bar until the profile fetch in
        // getAwaitBlock has returned.
        mTvSave = generateSaveTextView.apply {
            applyDebouchingClickListener(debouchingClick, this)
        }
    }

    override fun initData(extras: Bundle?) {
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvSave -> {
                // The earlier update is cancelled so repeated taps never leave two updates
                // running, and this happens even when the box then turns out empty.
                updateProfileJob?.cancel()

                val text = findViewById<ClearableEditText>(R.id.mCetEditName).text.toString()

                if (text.isEmpty()) {

                    showShortToast("请填写姓名")

                    return
                }

                // finish is reached only if await returns normally, so if the update throws, the
                // screen stays open.
                updateProfileJob = launch {

                    DoctorApi.updateProfile(name = text).await()

                    finish()
                }
            }
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {

            val data = DoctorApi.getProfile().await()

            // Because this follows the fetch, a failed fetch leaves the screen with no save
            // button.
            mLlTitleRight.addView(mTvSave)

            findViewById<ClearableEditText>(R.id.mCetEditName).setText(data.name)
        }
    }

}
