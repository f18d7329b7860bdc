/*
 * Implementers must supply a platform shop list type and a selected drug order tag.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetListOfPlatformShopType

interface IDrugOrderManagementMall : IOrders {

    val getListOfPlatformShopType: GetListOfPlatformShopType

    val selectedDrugOrderTypeTag: String

}
