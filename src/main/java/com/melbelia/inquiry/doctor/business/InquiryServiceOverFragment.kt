/*
 * Joins the shared inquiry service fragment with IInquiryServiceOver and adds nothing else.
 */
package com.melbelia.inquiry.doctor.business

class InquiryServiceOverFragment : InquiryServiceFragment(), IInquiryServiceOver
