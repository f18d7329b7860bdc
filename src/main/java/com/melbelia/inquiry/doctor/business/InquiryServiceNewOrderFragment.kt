/*
 * Joins the shared inquiry service fragment with IInquiryServiceNewOrder and adds nothing else.
 */
package com.melbelia.inquiry.doctor.business

class InquiryServiceNewOrderFragment : InquiryServiceFragment(), IInquiryServiceNewOrder
