package com.melbelia.inquiry.doctor.api.response

import com.melbelia.inquiry.doctor.api.request.GetUnderWayOrderListType
import com.melbelia.inquiry.doctor.business.OrdersAdapter

/**
 * Maps an ongoing-order list type to the adapter item type used when selecting an order.
 */
internal class OrderSelectOrderItemType1 : (GetUnderWayOrderListType) -> Int{
    override fun invoke(it: GetUnderWayOrderListType): Int {
        // This when has no else branch, so a new list type will not compile until it gets an item
        // type here.
        return when(it){
            GetUnderWayOrderListType.IMAGE_TEXT -> OrdersAdapter.ItemType.SELECT_ORDER_IMAGE_TEXT
            GetUnderWayOrderListType.VOICE -> OrdersAdapter.ItemType.SELECT_ORDER_VOICE
            GetUnderWayOrderListType.VIDEO -> OrdersAdapter.ItemType.SELECT_ORDER_VIDEO
        }.intValue
    }
}
