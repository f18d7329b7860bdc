/*
 * Lists the doctor's binding applications page by page. Each record's nested clinic, or a blank
 * Clinic when it is null, receives the record's applyTime and auditStatus so one adapter can
 * render it.
 */
package com.melbelia.inquiry.doctor.business

import androidx.recyclerview.widget.RecyclerView

import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.melbelia.inquiry.doctor.api.response.Clinic
import com.fondesa.recyclerviewdivider.DividerDecoration
import com.pelvatro.base.util.pt2px

import kotlinx.coroutines.CoroutineScope

class BindingRecordFragment : ClinicsFragment(), IBindingRecord {

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        return DividerDecoration.builder(mRvRefreshList.context)
            .asSpace()
            .size(pt2px(20f))
            .build()
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Clinic> = {
        ClinicsApi.getBindingRecord(pageNumber).await().map {
            (it.clinics ?: Clinic()).apply {
                applyTime = it.applyTime
                auditStatus = it.auditStatus
                // If Clinic.AuditStatus.find matches no status, or the match has no adapter type,
                // the item type falls back to 0.
                itemType =
                    Clinic.AuditStatus.find(it.auditStatus)?.clinicsAdapterItemType?.intValue
                        ?: 0
            }
        }
    }
}
