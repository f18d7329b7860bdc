/*
 * All behaviour comes from AfterSaleOrderFragment; it only adds IAfterSaleOrderPassed.
 */
package com.melbelia.inquiry.doctor.business

class AfterSaleOrderPassedFragment : AfterSaleOrderFragment(), IAfterSaleOrderPassed
