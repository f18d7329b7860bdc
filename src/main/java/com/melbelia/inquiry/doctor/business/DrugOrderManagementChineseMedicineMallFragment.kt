/*
 * Points the shared mall order list at the Chinese medicine mall by supplying this tab's filter
 * tag and its shop type.
 */
package com.melbelia.inquiry.doctor.business

import com.melbelia.inquiry.doctor.api.request.GetListOfPlatformShopType
import com.melbelia.inquiry.doctor.business.workbench.DrugOrderManagementActivity

/**
 * 药品订单管理，中药商城 Fragment
 */
class DrugOrderManagementChineseMedicineMallFragment :
    DrugOrderManagementMallFragment(),
    IDrugOrderManagementChineseMedicineMall {

    /**
     * Must equal the tag posted with filter pairs on channel 9375, or this tab ignores filter
     * changes.
     */
    override val selectedDrugOrderTypeTag: String
        get() = DrugOrderManagementActivity.ChineseMedicineMallFragment::class.java.name

    override val getListOfPlatformShopType: GetListOfPlatformShopType
        get() = GetListOfPlatformShopType.CHINESE_MEDICINE_MALL

}
