/*
 * Shows the user list from UsersFragment.selectPatientNewInstance inside
 * mFlSelectPatientContainer, under the title 选择用户. The screen closes as soon as any String is
 * posted on the "9372" LiveEventBus key.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.UsersFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlin.Unit

import kotlinx.coroutines.CoroutineScope

/**
 * 描述：选择用户列表
 */
class SelectPatientActivity : CoroutineBaseTitleActivity<Unit>() {

    override fun bindTitle(): CharSequence = "选择用户"

    override fun bindLayout(): Int = R.layout.activity_select_patient

    override fun initView(savedInstanceState: Bundle?) {
        //显示用户列表
        FragmentUtils.replace(
            supportFragmentManager,
            UsersFragment.selectPatientNewInstance(),
            R.id.mFlSelectPatientContainer
        )
    }

    override fun initEventBus() {
        // The activity is the lifecycle owner, so this observer is bound to this screen's
        // lifecycle. The payload value is never read.
        LiveEventBus.get("9372", String::class.java).observe(this, Observer {
            finish()
        })
    }

    override fun initData(extras: Bundle?) {

    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {

    }

    override fun onDebouchingClick(view: View) {

    }

    companion object {

        /**
         * Starts the screen through ActivityUtils, so callers need no Context and pass no extras.
         */
        fun start() {
            ActivityUtils.startActivity(SelectPatientActivity::class.java)
        }
    }
}
