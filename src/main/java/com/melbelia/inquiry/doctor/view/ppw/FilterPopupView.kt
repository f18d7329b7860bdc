/*
 * Shows a price-range filter in a popup with a partial shadow. Each of its two input fields uses
 * CashierInputFilter. Reset clears both fields and reports 0.0 for both bounds. Determine reads
 * the fields and passes the two prices to block. Either button then dismisses the popup.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.text.CashierInputFilter
import com.pelvatro.base.view.InputTextHelper
import com.lxj.xpopup.impl.PartShadowPopupView
import kotlinx.android.synthetic.main.ppw_filter.view.*

class FilterPopupView(
    context: Context,
    val block: ((lowestPrice: Double, highestPrice: Double) -> Unit)? = null
) : PartShadowPopupView(context), View.OnClickListener {

    override fun getImplLayoutId(): Int {
        return R.layout.ppw_filter
    }

    override fun onCreate() {
        mEtFilterLowestPrice.filters = arrayOf(CashierInputFilter())
        mEtFilterHighestPrice.filters = arrayOf(CashierInputFilter())

        // Links the confirm button to the two price fields, with setAlpha(true) controlling how
        // the button looks.
        InputTextHelper.Builder()
            .addView(mEtFilterLowestPrice)
            .addView(mEtFilterHighestPrice)
            .setMain(mTvFilterDetermine)
            .setAlpha(true)
            .build()

        applyDebouchingClickListener(this, mTvFilterReset, mTvFilterDetermine)
    }

    fun reset() {
        mEtFilterLowestPrice.setText("")
        mEtFilterHighestPrice.setText("")
    }

    override fun onClick(v: View?) {
        if (v == mTvFilterReset) {
            reset()
            // Reports (0.0, 0.0), the same values Determine sends when both fields are empty.
            block?.invoke(0.0, 0.0)
        } else if (v == mTvFilterDetermine) {
            // Text that is empty or cannot be parsed becomes 0.0, so "" gives 0.0 and "12.5" gives
            // 12.5.
            val lowestPrice = mEtFilterLowestPrice.text.toString().toDoubleOrNull() ?: 0.0
            val highestPrice = mEtFilterHighestPrice.text.toString().toDoubleOrNull() ?: 0.0

            block?.invoke(lowestPrice, highestPrice)
        }

        dismiss()
    }
}
