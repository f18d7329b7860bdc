/*
 * Each subtype fixes the consultation list request status and the tag of its fragment.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetDoctorConsultListStatus

interface IInquiryService : IOrders {

    val getDoctorConsultListStatus: GetDoctorConsultListStatus

    val selectedInquiryServiceTypeTag: String

}
