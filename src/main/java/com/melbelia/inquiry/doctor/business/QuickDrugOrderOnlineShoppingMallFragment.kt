package com.melbelia.inquiry.doctor.business

/**
 *
 * describe：线上商城快捷购药
 */

class QuickDrugOrderOnlineShoppingMallFragment : QuickDrugOrderFragment(),
    IOnlineShoppingMall
