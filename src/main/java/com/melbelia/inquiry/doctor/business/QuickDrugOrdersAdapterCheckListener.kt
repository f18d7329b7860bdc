/*
 * Forwards every check-state change from CheckHelper to an optional callback, ignoring which
 * order, view holder or checked state triggered it.
 */
package com.melbelia.inquiry.doctor.business

import androidx.recyclerview.widget.RecyclerView
import com.melbelia.inquiry.doctor.api.response.QuickDrugOrder
import com.luwei.checkhelper.CheckHelper

internal class QuickDrugOrdersAdapterCheckListener<D, V : RecyclerView.ViewHolder>(private val selectedBlock: (() -> Unit)?) :
    CheckHelper.OnCheckListener<QuickDrugOrder, RecyclerView.ViewHolder> {

    override fun onCheck(data: QuickDrugOrder, helper: RecyclerView.ViewHolder, check: Boolean) {
        selectedBlock?.invoke()
    }
}
