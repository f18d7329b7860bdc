/*
 * Loads one page of in-progress consultation orders for a selection list. The request uses the
 * inherited getUnderWayOrderListType and pageNumber. Each returned order is then tagged with an
 * item type derived from that same list type. Companion factories build the three concrete
 * media-type subclasses.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.ConsultOrderApi
import com.melbelia.inquiry.doctor.api.response.Order
import kotlinx.coroutines.CoroutineScope

abstract class SelectOrderFragment : OrdersFragment(), ISelectOrder {

    override fun getAwaitBlock(): suspend CoroutineScope.() -> List<Order>
        = {
            ConsultOrderApi.getUnderWayOrderList(
                getUnderWayOrderListType,
                pageNumber
            )
                .await()
                .map {
                    // apply changes each Order in place and returns it, so map yields the fetched
                    // objects with itemType set.
                    it.apply {
                        itemType = selectOrderItemType(getUnderWayOrderListType)
                    }
                }
        }

    companion object {

        fun imageTextNewInstance(): SelectOrderImageTextFragment {
            return SelectOrderImageTextFragment()
        }

        fun voiceNewInstance(): SelectOrderVoiceFragment {
            return SelectOrderVoiceFragment()
        }

        fun videoNewInstance(): SelectOrderVideoFragment {
            return SelectOrderVideoFragment()
        }
    }
}
