/*
 * Joins the shared inquiry service fragment with IInquiryServicePendingService and adds nothing
 * else.
 */
package com.melbelia.inquiry.doctor.business

class InquiryServicePendingServiceFragment : InquiryServiceFragment(), IInquiryServicePendingService
