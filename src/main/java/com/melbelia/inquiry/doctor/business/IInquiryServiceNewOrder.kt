/*
 * Ties the inquiry service contract to new orders. Requests use NEW_ORDER, and the tag is the name
 * of the nested NewOrderFragment inside InquiryServiceActivity, written with a dollar sign.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetDoctorConsultListStatus
import com.melbelia.inquiry.doctor.business.workbench.InquiryServiceActivity

interface IInquiryServiceNewOrder : IInquiryService {

    override val getDoctorConsultListStatus: GetDoctorConsultListStatus
        get() = GetDoctorConsultListStatus.NEW_ORDER

    override val selectedInquiryServiceTypeTag: String
        get() = InquiryServiceActivity.NewOrderFragment::class.java.name

}
