/*
 * Joins the shared inquiry service fragment with IInquiryServiceServing and adds nothing else.
 */
package com.melbelia.inquiry.doctor.business

class InquiryServiceServingFragment : InquiryServiceFragment(), IInquiryServiceServing
