/*
 * All behaviour comes from AfterSaleOrderFragment; it only adds
 * IAfterSaleOrderPendingReturnRefund.
 */
package com.melbelia.inquiry.doctor.business

class AfterSaleOrderPendingReturnRefundFragment : AfterSaleOrderFragment(), IAfterSaleOrderPendingReturnRefund
