/*
 * Hosts the clinic binding screen: initView adds a binding-record text view to the title bar, puts
 * a BindingClinicsFragment into mFlBindingClinicContainer, and routes clicks on that text view and
 * on the search bar through the debouncing listener. onDebouchingClick then opens
 * BindingRecordActivity or ClinicSearchActivity by matching the clicked view. No extras are read
 * and the await block loads nothing.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.util.ViewFactoryHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.noober.background.view.BLLinearLayout
import kotlinx.coroutines.CoroutineScope

class BindingClinicActivity : CoroutineBaseTitleActivity<Unit>() {
    /**
     * Created in initView, so it must exist before onDebouchingClick compares clicked views
     * against it.
     */
    private lateinit var mTvBindingRecord: TextView

    companion object {
        fun start() {
            ActivityUtils.startActivity(BindingClinicActivity::class.java)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTvBindingRecord = ViewFactoryHelper.generateBindingRecordTextView(this)
        mLlTitleRight.addView(mTvBindingRecord)
        FragmentUtils.replace(supportFragmentManager, BindingClinicsFragment.bindingClinicNewInstance(), R.id.mFlBindingClinicContainer)
        applyDebouchingClickListener(debouchingClick, mTvBindingRecord,
            findViewById<BLLinearLayout>(R.id.mLlBindingClinicSearch))
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvBindingRecord -> BindingRecordActivity.start()
            // Looks up the search layout by id again, so this branch matches the view registered
            // in initView.
            findViewById<BLLinearLayout>(R.id.mLlBindingClinicSearch) -> ClinicSearchActivity.start()
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
    }

    override fun bindLayout(): Int = R.layout.activity_binding_clinic

    override fun initData(extras: Bundle?) {
    }

    override fun bindTitle(): CharSequence? = "绑定入驻机构"
}
