/*
 * Adds to IOrders the after-sale list status that an implementing screen must supply.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetDoctorAfterSaleListStatus

interface IAfterSaleOrder : IOrders {

    val getDoctorAfterSaleListStatus: GetDoctorAfterSaleListStatus

}
