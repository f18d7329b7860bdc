/*
 * Inflates a fixed layout into a FrameLayout and registers itself through
 * applyDebouchingClickListener; it takes no data, so only the layout decides what is shown.
 */
package com.melbelia.inquiry.doctor.view.gloading

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener

class GloadingQuickDrugOrderPreparationPharmacyEmptyView(context: Context) : FrameLayout(context), View.OnClickListener {

    override fun onClick(v: View?) {
    }

    init {
        inflate(context, R.layout.layout_quick_drug_order_preparation_pharmacy_empty, this)
        applyDebouchingClickListener(this, this)
    }
}
