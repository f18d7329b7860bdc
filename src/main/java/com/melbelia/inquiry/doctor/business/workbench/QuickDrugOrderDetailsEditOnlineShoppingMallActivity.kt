/*
 * Edit screen for the online shopping mall, opened with TYPE 0.
 */
package com.melbelia.inquiry.doctor.business.workbench

class QuickDrugOrderDetailsEditOnlineShoppingMallActivity : QuickDrugOrderDetailsEditActivity(),
    IQuickDrugOrderDetailsEditOnlineShoppingMall
