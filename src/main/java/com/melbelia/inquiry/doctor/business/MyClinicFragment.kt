/*
 * Lists the doctor's own clinics and tags each loaded item with the MY_CLINIC type. One bus event
 * reruns the whole load, and another refetches a single clinic's detail by id and swaps it in at
 * its position. Tapping an item's edit control checks the latest audit record before it picks a
 * screen. An empty list shows a view that offers certification.
 */
package com.melbelia.inquiry.doctor.business

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.rxLifeScope
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.melbelia.inquiry.doctor.business.mine.AuditStatusApplayActivity
import com.melbelia.inquiry.doctor.business.mine.AuditStatusRejectActivity
import com.melbelia.inquiry.doctor.business.mine.CertificationClinicActivity
import com.melbelia.inquiry.doctor.business.mine.EditClinicActivity
import com.melbelia.inquiry.doctor.view.gloading.GloadingMyClinicEmptyView
import com.melbelia.inquiry.doctor.view.gloading.GloadingStatus
import com.pelvatro.base.coroutine.launch
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import rxhttp.await

class MyClinicFragment : ClinicsFragment(), IMyClinic {

    /**
     * Holds the newest detail refresh; per clinic, only the newest one is kept alive, so an older
     * reply cannot overwrite a newer one.
     */
    private var getClinicsDetailJob: Job? = null

    /**
     * Maps a clinic id to its last detail fetch, so a repeat event for that id cancels the fetch
     * that is still running.
     */
    private val getClinicsDetailJobs = mutableMapOf<String, Job>()

    override fun initEventBus() {
        // Ignores the payload and just calls againDoBusiness.
        LiveEventBus.get("9358", Any::class.java).observe(this, Observer {
            againDoBusiness()
        })

        // Reloads the detail of the changed clinic and replaces it in the list
        LiveEventBus.get("9359", String::class.java).observe(this, Observer {
            getClinicsDetailJobs[it]?.cancel()
            getClinicsDetailJob = launch {
                // Scans every loaded item, and each item whose id matches the event's id has its
                // detail fetched and written back at the same position.
                listAdapter.data.forEachIndexed { position, bean: Clinic ->
                    if (bean.id == it) {
                        ClinicsApi
                                .getClinicsDetail(it, 113.264385, 23.132324)
                                .await()
                                .also {
                                    // Tags the fetched detail the same way the list load does, so
                                    // the replaced row keeps the MY_CLINIC type.
                                    it.itemType = ClinicsAdapter.ItemType.MY_CLINIC.intValue
                                }
                                .let {
                                    listAdapter.setData(position, it)
                                }
                    }
                }
            }
            // Stores the job under the event's id so the cancel above can find it on the next
            // event for that clinic.
            getClinicsDetailJob?.let { job -> getClinicsDetailJobs[it] = job }
        })
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Clinic>
        = {
            ClinicsApi
                    .getMyClinics()
                    .await()
                    .map {
                        // Sets the MY_CLINIC type on every loaded clinic before the list is
                        // returned.
                        it.itemType = ClinicsAdapter.ItemType.MY_CLINIC.intValue
                        it
                    }
        }

    override fun getAdapter(): ClinicsAdapter
        = super.getAdapter().apply {
            // Sends taps on child views of rows to onItemChildClick below.
            setOnItemChildClickListener(this@MyClinicFragment)
        }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Reads from listAdapter and not from the adapter that was passed in, and the row is
        // captured now, before the network call.
        val adapter = listAdapter
        val itemData = adapter.data[position]
        when (view.id) {
            R.id.mTvClinicEdit -> {
                rxLifeScope.launch {
                    ClinicsApi.getRecentestAuthRecord().await().run {
                        // Status 1 opens the application screen, 2 opens the editor and 3 opens
                        // the rejection screen, the last two with this clinic's id, and any other
                        // value opens nothing.
                        when (auditStatus) {
                            1 -> AuditStatusApplayActivity.start()
                            2 -> {
                                EditClinicActivity.start(clinicsId = itemData.id)
                            }
                            3 -> {
                                AuditStatusRejectActivity.start(clinicsId = itemData.id)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun showEmpty() {
        showLoadingStatus(
                GloadingStatus.MY_CLINIC_EMPTY.intValue,
                GloadingMyClinicEmptyView.Data(
                        certificationBlock = { CertificationClinicActivity.start() }
                )
        )
    }
}
