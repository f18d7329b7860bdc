/*
 * All behaviour comes from AfterSaleOrderFragment; it only adds IAfterSaleOrderPendingReturn.
 */
package com.melbelia.inquiry.doctor.business

class AfterSaleOrderPendingReturnFragment : AfterSaleOrderFragment(), IAfterSaleOrderPendingReturn
