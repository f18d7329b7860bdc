/*
 * Ties the inquiry service contract to consultations in progress. Requests use SERVING, and the
 * tag is the Java name of the nested ServingFragment inside InquiryServiceActivity.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetDoctorConsultListStatus
import com.melbelia.inquiry.doctor.business.workbench.InquiryServiceActivity

interface IInquiryServiceServing : IInquiryService {

    override val getDoctorConsultListStatus: GetDoctorConsultListStatus
        get() = GetDoctorConsultListStatus.SERVING

    override val selectedInquiryServiceTypeTag: String
        get() = InquiryServiceActivity.ServingFragment::class.java.name

}
