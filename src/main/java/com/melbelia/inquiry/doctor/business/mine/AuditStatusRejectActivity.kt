/*
 * Shows the not-passed review screen for one clinic: start puts the clinic id under "id", initData
 * copies it into clinicId, and the await block fetches that clinic's detail with fixed coordinates
 * but does nothing with the result. The recertify button closes this screen and opens
 * EditClinicActivity for the same clinic id.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.noober.background.view.BLTextView
import kotlinx.coroutines.CoroutineScope

//已拒绝
class AuditStatusRejectActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * Fixed longitude and latitude sent with the detail request; nothing in this class changes
     * them.
     */
    private var lng = 113.264385
    private var lat = 23.132324

    private var clinicId = ""

    companion object {
        fun start(clinicsId: String) {
            ActivityUtils.startActivity(Bundle().apply {
                putString("id", clinicsId)
            }, AuditStatusRejectActivity::class.java)
        }
    }

    override fun bindTitle(): CharSequence? = "入驻机构详情"

    override fun bindLayout(): Int = R.layout.layout_certification_did_not_passed

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<BLTextView>(R.id.mTvCertificationNotPassedRecertify).setOnClickListener {
            finish()
            EditClinicActivity.start(clinicId)
        }
    }

    override fun initData(extras: Bundle?) {
        // If the "id" extra is missing, clinicId keeps its initial value for both the detail
        // request and the edit screen.
        extras?.getString("id")?.let {
            clinicId = it
        }
    }

    override fun onDebouchingClick(view: View) {
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        ClinicsApi.getClinicsDetail(clinicId,lng,lat).await().run {

        }
    }
}
