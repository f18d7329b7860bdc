/*
 * Supplies quick drug-order lists with an adapter whose selection callback posts event key 9374
 * carrying this fragment's aTag value.
 */
package com.melbelia.inquiry.doctor.business

import com.pelvatro.base.util.LiveEventBusHelper

/**
 *
 * describe：购药
 */

abstract class QuickDrugOrderFragment : QuickDrugOrdersFragment(),
    IQuickDrugOrder {
    override fun getAdapter(): QuickDrugOrdersAdapter = QuickDrugOrdersAdapter(selectedBlock = {
        LiveEventBusHelper.postEvent("9374", aTag)
    })
}
