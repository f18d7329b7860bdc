/*
 * Shows the binding-record screen as a titled activity whose only content is the fragment from
 * ClinicsFragment.bindingRecordNewInstance. That fragment is placed into the container of the
 * reused select-patient layout. Loading, clicks and extras are left empty.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.ClinicsFragment
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 绑定记录
 */
class BindingRecordActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {
        fun start() {
            // Started with no extras, so initData has nothing to read.
            ActivityUtils.startActivity(BindingRecordActivity::class.java)
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {

        }
    }

    override fun onDebouchingClick(view: View) {

    }

    override fun initData(extras: Bundle?) {

    }

    override fun bindTitle(): CharSequence? {
        return "绑定记录"
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The replace call removes any fragment already in the container instead of adding a
        // second one.
        FragmentUtils.replace(
            supportFragmentManager, ClinicsFragment.bindingRecordNewInstance(),
            R.id.mFlSelectPatientContainer
        )
    }

    override fun bindLayout(): Int {
        return R.layout.activity_select_patient
    }

}
