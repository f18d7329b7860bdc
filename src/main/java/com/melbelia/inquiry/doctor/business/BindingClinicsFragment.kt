/*
 * Loads clinics open for binding, using the current search request and the base class's
 * pageNumber, and reloads when a search event carries this fragment's clinicSearchTag. Each item
 * gets the subclass's clinicsAdapterItemType. Each successful load posts aTag with the request
 * under "9362". A bind tap submits the binding and then posts "9357", which BoundClinicFragment
 * observes to reload its list.
 */
package com.melbelia.inquiry.doctor.business

import android.view.View

import androidx.lifecycle.Observer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.melbelia.inquiry.doctor.api.request.GetDoctorClinicsList
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

abstract class BindingClinicsFragment : ClinicsFragment(), IBindingClinics {

    /**
     * Only the latest bind submission is kept, because a new tap cancels the earlier job, so that
     * earlier job may never post its event or show its toast.
     */
    private var submitBindingJob: Job? = null
    var getDoctorClinicsList = GetDoctorClinicsList()

    override fun initEventBus() {
        // Search conditions arrive as (search tag, request); only the matching tag reloads
        LiveEventBus.get("9361", Pair::class.java).observe(this, Observer {
            if ((it.first as String) == clinicSearchTag) {
                getDoctorClinicsList = it.second as GetDoctorClinicsList
                againDoBusiness()
            }
        })
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Clinic> = {
        ClinicsApi.getDoctorClinicsList(getDoctorClinicsList, pageNumber).await()
            .map { it.apply { itemType = clinicsAdapterItemType.intValue } }
            .also {
                // This runs only after await returns, so a failed fetch posts nothing.
                LiveEventBusHelper.postEvent(
                    "9362",
                    Pair(aTag, getDoctorClinicsList)
                )
            }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = listAdapter.data[position]
        when (view.id) {
            R.id.mTvClinicBind -> {
                submitBindingJob?.cancel()
                submitBindingJob = launch {
                    ClinicsApi.submitBinding(data.id).await()
                    LiveEventBusHelper.postEvent("9357")
                    showShortToast("成功提交绑定申请")
                }
            }
        }
    }
}
