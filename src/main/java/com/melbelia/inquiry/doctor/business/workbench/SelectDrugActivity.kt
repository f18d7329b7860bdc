/*
 * Hosts a PharmacyFragment, created with `newInstance(true)`, in the `mFlSelectDrugContainer`
 * frame. The activity closes itself when any event arrives on the "9373" LiveEventBus channel.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.pharmacy.PharmacyFragment
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.coroutines.CoroutineScope

class SelectDrugActivity : CoroutineBaseActivity<Unit>() {

    override fun bindLayout() = R.layout.activity_select_drug

    override fun getAwaitBlock(): suspend (CoroutineScope.() -> Unit) {
        return {

        }
    }

    override fun initData(extras: Bundle?) {
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Replaces whatever fragment is in the container each time `initView` runs.
        FragmentUtils.replace(supportFragmentManager, PharmacyFragment.newInstance(true), R.id.mFlSelectDrugContainer)
    }

    override fun onDebouchingClick(view: View) {

    }

    override fun initEventBus() {
        //关闭自己
        LiveEventBus.get("9373", Any::class.java).observe(this, Observer { finish() })
    }

    companion object {
        fun start() {
            // Starts without extras, so `initData` has nothing to read.
            ActivityUtils.startActivity(SelectDrugActivity::class.java)
        }
    }
}
