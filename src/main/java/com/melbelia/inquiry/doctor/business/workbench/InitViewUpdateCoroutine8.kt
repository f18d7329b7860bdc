/*
 * Suspending extension body that awaits updateService for outer.service.id with the flag true,
 * then calls againDoBusiness on outer.outer.
 */
package com.melbelia.inquiry.doctor.business.workbench

import com.melbelia.inquiry.doctor.api.DoctorConsultationApi
import com.melbelia.inquiry.doctor.api.request.UpdateService

/**
 * 协程体：以 true 更新该服务，完成后重新加载页面
 */
internal suspend fun InitViewUpdateLaunch8.launchUpdateBody() {
    DoctorConsultationApi.updateService(
        UpdateService(
            outer.service.id,
            true
        )
    ).await()
    // Reached only after await returns, so a thrown failure skips it.
    outer.outer.againDoBusiness()
}
