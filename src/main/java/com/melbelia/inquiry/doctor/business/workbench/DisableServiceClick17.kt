/*
 * Click action that launches a coroutine, sends an update request with the handler's service id
 * and false, then calls againDoBusiness on that same owner.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.DoctorConsultationApi
import com.melbelia.inquiry.doctor.api.request.UpdateService
import com.pelvatro.base.coroutine.launch

class DisableServiceClick17(private val outer: ServiceManagementItemHandler) : Function0<Unit> {
    override fun invoke() {
        outer.outer.outer.launch {
            val service = UpdateService(outer.service.id, false)
            DoctorConsultationApi.updateService(
                service
            ).await()
            // Reached only after await returns, so the update has finished before this call.
            outer.outer.outer.againDoBusiness()
        }
    }
}
