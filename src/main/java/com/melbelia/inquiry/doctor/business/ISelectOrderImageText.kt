/*
 * Fixes the in-progress order list type to IMAGE_TEXT for every implementer of this interface.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetUnderWayOrderListType

interface ISelectOrderImageText : ISelectOrder {
    override val getUnderWayOrderListType: GetUnderWayOrderListType
        get() = GetUnderWayOrderListType.IMAGE_TEXT
}
