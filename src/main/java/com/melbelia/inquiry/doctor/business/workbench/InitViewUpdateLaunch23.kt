/*
 * Turns the false-flag service update into a () -> Unit: invoke calls launchUpdate, which hands
 * outer.outer's launch a block that awaits the request, then calls againDoBusiness.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.DoctorConsultationApi
import com.melbelia.inquiry.doctor.api.request.UpdateService
import com.pelvatro.base.coroutine.launch

/**
 * 以 false 更新该服务，完成后重新加载页面
 */
internal class InitViewUpdateLaunch23(private val outer: InitViewOuter) : (() -> Unit) {
    override fun invoke() { launchUpdate() }

    fun launchUpdate() {
        outer.outer.launch {
            DoctorConsultationApi.updateService(
                UpdateService(outer.service.id, false)
            ).await()
            // Skipped if await throws, so a failed request gives no reload.
            outer.outer.againDoBusiness()
        }
    }
}
