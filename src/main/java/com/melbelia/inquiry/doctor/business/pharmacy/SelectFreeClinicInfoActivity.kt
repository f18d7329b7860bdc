/*
 * Shows a titled screen whose body is the fragment from
 * FreeClinicsFragment.selectFreeClinicInfoNewInstance, placed in mFlSelectFreeClinicInfoContainer
 * when the view is built. The screen closes itself when any String is posted on the "9371"
 * LiveEventBus key, so code outside this class decides when it ends.
 */
package com.melbelia.inquiry.doctor.business.pharmacy

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.FreeClinicsFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlin.Unit

import kotlinx.coroutines.CoroutineScope

/**
 * 描述：选择公益行信息
 */

class SelectFreeClinicInfoActivity : CoroutineBaseTitleActivity<Unit>() {

    override fun bindTitle(): CharSequence = "选择公益行信息"

    override fun bindLayout(): Int = R.layout.activity_select_free_clinic_info

    override fun initView(savedInstanceState: Bundle?) {
        //选择公益行信息页面
        FragmentUtils.replace(
            supportFragmentManager,
            FreeClinicsFragment.selectFreeClinicInfoNewInstance(),
            R.id.mFlSelectFreeClinicInfoContainer
        )
    }

    override fun initEventBus() {
        // The activity is the lifecycle owner, so this subscription is tied to this screen. The
        // payload is never read, so any post closes the screen.
        LiveEventBus.get("9371", String::class.java).observe(this, Observer {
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
         * Callers pass no Context and no extras.
         */
        fun start() {
            ActivityUtils.startActivity(SelectFreeClinicInfoActivity::class.java)
        }
    }
}
