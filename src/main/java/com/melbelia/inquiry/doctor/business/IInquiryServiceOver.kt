/*
 * Ties the inquiry service contract to finished consultations. Requests use OVER, and the tag is
 * the Java name of the nested OverFragment inside InquiryServiceActivity.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetDoctorConsultListStatus
import com.melbelia.inquiry.doctor.business.workbench.InquiryServiceActivity

interface IInquiryServiceOver : IInquiryService {

    override val getDoctorConsultListStatus: GetDoctorConsultListStatus
        get() = GetDoctorConsultListStatus.OVER

    override val selectedInquiryServiceTypeTag: String
        get() = InquiryServiceActivity.OverFragment::class.java.name

}
