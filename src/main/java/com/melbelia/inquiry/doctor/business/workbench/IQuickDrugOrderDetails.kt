/*
 * Base contract for quick drug order screens: the layout resource each binds.
 */
package com.melbelia.inquiry.doctor.business.workbench

interface IQuickDrugOrderDetails {
    val bindLayout: Int
}
