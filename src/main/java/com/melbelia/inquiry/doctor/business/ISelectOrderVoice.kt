/*
 * Fixes the in-progress order list type to VOICE for every implementer of this interface.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetUnderWayOrderListType

interface ISelectOrderVoice : ISelectOrder {
    override val getUnderWayOrderListType: GetUnderWayOrderListType
        get() = GetUnderWayOrderListType.VOICE
}
