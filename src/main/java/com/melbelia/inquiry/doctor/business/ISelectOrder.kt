/*
 * Extends IOrders with the type of in-progress order list to request.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetUnderWayOrderListType

interface ISelectOrder: IOrders {
    val getUnderWayOrderListType: GetUnderWayOrderListType
}
