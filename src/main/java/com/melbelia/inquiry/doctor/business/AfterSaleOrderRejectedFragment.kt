/*
 * All behaviour comes from AfterSaleOrderFragment; it only adds IAfterSaleOrderRejected.
 */
package com.melbelia.inquiry.doctor.business

class AfterSaleOrderRejectedFragment : AfterSaleOrderFragment(), IAfterSaleOrderRejected
