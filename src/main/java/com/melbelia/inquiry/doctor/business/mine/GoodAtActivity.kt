/*
 * An editor for the doctor's "good at" text. getAwaitBlock loads the profile and fills the field
 * with its skill. A text watcher keeps a character counter out of 100 in step with the field. Save
 * sends the raw text through DoctorApi.updateProfile in a coroutine and closes the screen once it
 * returns. Each save first cancels the save still held in updateProfileJob.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch

import kotlinx.android.synthetic.main.activity_good_at.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class GoodAtActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * The latest save request, kept so that a repeated tap cancels the earlier one before starting
     * another.
     */
    private var updateProfileJob: Job? = null

    override fun bindTitle(): CharSequence = "擅长"


    override fun bindLayout(): Int = R.layout.activity_good_at

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        mEtGoodAt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length against 100; typing 12 characters shows "12/100".
                tvGoodAt.text = s?.length.toString() + "/100"
            }

            override fun afterTextChanged(s: Editable?) {
            }


        })
        mTvGoodAtSave.applyDebouchingClickListener(debouchingClick)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvGoodAtSave -> {
                // Cancelling comes before the empty check, so a tap with an empty field still
                // stops a pending save.
                updateProfileJob?.cancel()
                val skill = mEtGoodAt.text.toString()
                // There is no trim here, so text of only spaces passes this check and is saved.
                if (skill.isEmpty()) {
                    showShortToast("请输入擅长领域或信息")
                    return
                }
                updateProfileJob = launch {
                    DoctorApi.updateProfile(skill = skill).await()
                    finish()
                }
            }
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {
            val model = DoctorApi.getProfile().await()
            // setText fires the watcher's onTextChanged, so the counter reflects the loaded skill
            // without extra code.
            mEtGoodAt.setText(model.skill)
        }
    }

    companion object {
        fun start() {
            ActivityUtils.startActivity(GoodAtActivity::class.java)
        }
    }
}
