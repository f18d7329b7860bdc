/*
 * Hosts the clinic search screen. initView puts the fragment from
 * BindingClinicsFragment.clinicSearchNewInstance into the container and wires the search button.
 * Each search tap copies the typed text into the held GetDoctorClinicsList and posts it on event
 * key "9361", paired with a fragment class name. Events on key "9362" whose first element equals
 * the named class name replace that held request. The next search then writes its name onto the
 * replacement.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FragmentUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.GetDoctorClinicsList
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.view.ClearableEditText
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope

/**
 * @description: 绑定机构-搜索界面
 */
class ClinicSearchActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        fun start() {
            ActivityUtils.startActivity(ClinicSearchActivity::class.java)
        }
    }

    /**
     * Mutated in place by each search and swapped wholesale by the 9362 observer. The name set on
     * search therefore lands on whichever object the last accepted event supplied.
     */
    private var getDoctorClinicsList = GetDoctorClinicsList()

    override fun onDebouchingClick(view: View) {
        when (view) {
            findViewById<TextView>(R.id.mTvClinicSearchSearch) -> {
                // 搜索机构
                getDoctorClinicsList.name = findViewById<ClearableEditText>(R.id.mCetClinicSearch).text.toString()
                // The first element of the pair names the intended receiver; the second carries
                // the request with its freshly set name.
                LiveEventBusHelper.postEvent(
                    "9361",
                    ClinicSearchFragment::class.java.name to getDoctorClinicsList
                )
            }
        }
    }

    /**
     * Nothing is awaited before the screen is shown.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {

    }

    override fun initView(savedInstanceState: Bundle?) {
        FragmentUtils.replace(
            supportFragmentManager,
            BindingClinicsFragment.clinicSearchNewInstance(),
            R.id.mFlClinicSearchContainer
        )
        applyDebouchingClickListener(
            debouchingClick,
            findViewById(R.id.mTvClinicSearchSearch),
        )
    }

    override fun bindLayout(): Int = R.layout.activity_clinic_search

    override fun bindTitle(): CharSequence = "绑定入驻机构"

    override fun initEventBus() {
        // 接收更新后的搜索条件
        LiveEventBus.get("9362", Pair::class.java).observe(this, Observer {
            // The cast allows a null first element; a null or any other name leaves the held
            // request unchanged.
            if ((it.first as String?) == com.melbelia.inquiry.doctor.business.ClinicSearchFragment::class.java.name) {
                getDoctorClinicsList = it.second as GetDoctorClinicsList
            }
        })
    }

    override fun initData(extras: Bundle?) {

    }
}
