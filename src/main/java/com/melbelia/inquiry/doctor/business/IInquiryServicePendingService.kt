/*
 * Ties the inquiry service contract to pending consultations. Requests use PENDING_SERVICE, and
 * the tag is the Java name of the nested PendingServiceFragment inside InquiryServiceActivity.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetDoctorConsultListStatus
import com.melbelia.inquiry.doctor.business.workbench.InquiryServiceActivity

interface IInquiryServicePendingService : IInquiryService {

    override val getDoctorConsultListStatus: GetDoctorConsultListStatus
        get() = GetDoctorConsultListStatus.PENDING_SERVICE

    override val selectedInquiryServiceTypeTag: String
        get() = InquiryServiceActivity.PendingServiceFragment::class.java.name

}
