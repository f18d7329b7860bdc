/*
 * Shows the clinics the doctor is already bound to, and reloads the whole list whenever "9357" is
 * posted, as BindingClinicsFragment does after a bind submission. A relieve tap asks for
 * confirmation, calls the relieve API, removes that row and then posts "9360". An empty result
 * shows an empty view whose action opens BindingClinicActivity.
 */
package com.melbelia.inquiry.doctor.business

import android.view.View

import androidx.lifecycle.Observer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.melbelia.inquiry.doctor.business.mine.BindingClinicActivity
import com.melbelia.inquiry.doctor.view.gloading.GloadingBoundClinicEmptyView
import com.melbelia.inquiry.doctor.view.gloading.GloadingStatus
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class BoundClinicFragment : ClinicsFragment(), IBoundClinic {

    private var relieveBinding: Job? = null

    override fun initEventBus() {
        LiveEventBus.get("9357", Any::class.java).observe(this, Observer {
            againDoBusiness()
        })
    }

    /**
     * Fetches the full list in one call, because unlike the other clinic fragments it passes no
     * pageNumber.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Clinic> = {
        ClinicsApi.getMyBindClinics().await().map {
            it.apply {
                itemType = ClinicsAdapter.ItemType.BOUND_CLINIC.intValue
            }
        }
    }

    override fun getAdapter(): ClinicsAdapter {
        return super.getAdapter().apply {
            // Registers this fragment for child clicks, which is how the relieve button reaches
            // onItemChildClick.
            setOnItemChildClickListener(this@BoundClinicFragment)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = listAdapter.data[position]
        when (view.id) {
            R.id.mTvClinicRelieve -> {
                // Any earlier relieve request is left to finish; a confirmed one runs after it
                PopupViewHelper.showConfirmPopupView(view.context, "是否解除该入驻机构的专家职责") {
                    val previous = relieveBinding
                    relieveBinding = launch {
                        // join returns whether the earlier job completed, failed or was cancelled,
                        // so one failed relieve does not block later ones.
                        previous?.join()
                        ClinicsApi.relieveBinding(data.id).await()
                        // This runs only after the API call returns without throwing, so a failed
                        // relieve leaves the row in place and posts no event.
                        removeData(data)
                        LiveEventBusHelper.postEvent("9360")
                    }
                }
            }
        }
    }

    override fun showEmpty() {
        showLoadingStatus(GloadingStatus.BOUND_CLINIC_EMPTY.intValue, GloadingBoundClinicEmptyView.Data{ BindingClinicActivity.start() })
    }
}
