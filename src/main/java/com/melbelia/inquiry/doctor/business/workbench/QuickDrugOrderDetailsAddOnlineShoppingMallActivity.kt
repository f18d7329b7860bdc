/*
 * Add screen for the online shopping mall, launched by addOnlineShoppingMall.
 */
package com.melbelia.inquiry.doctor.business.workbench

class QuickDrugOrderDetailsAddOnlineShoppingMallActivity : QuickDrugOrderDetailsAddActivity(),
    IQuickDrugOrderDetailsAddOnlineShoppingMall
