/*
 * All behaviour comes from AfterSaleOrderFragment; it only adds IAfterSaleOrderUnderReview.
 */
package com.melbelia.inquiry.doctor.business

class AfterSaleOrderUnderReviewFragment : AfterSaleOrderFragment(), IAfterSaleOrderUnderReview
