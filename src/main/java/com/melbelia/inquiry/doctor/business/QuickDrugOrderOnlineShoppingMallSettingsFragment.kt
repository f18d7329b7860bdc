package com.melbelia.inquiry.doctor.business

/**
 *
 * describe：线上商城快捷购药设置
 */

class QuickDrugOrderOnlineShoppingMallSettingsFragment : QuickDrugOrderSettingsFragment(),
    IOnlineShoppingMallSettings
