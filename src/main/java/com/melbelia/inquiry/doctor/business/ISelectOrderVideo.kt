/*
 * Fixes the in-progress order list type to VIDEO for every implementer of this interface.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetUnderWayOrderListType

interface ISelectOrderVideo : ISelectOrder {
    override val getUnderWayOrderListType: GetUnderWayOrderListType
        get() = GetUnderWayOrderListType.VIDEO
}
