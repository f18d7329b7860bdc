/*
 * Bottom sheet that lets the user pick male or female and reports the pick as a number to the
 * block passed in by the caller.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.ppw_gender_selection.view.*

class GenderSelectionPopupView(
        context: Context,
        val block: (Int) -> Unit
) : BottomPopupView(context), View.OnClickListener {

    override fun getImplLayoutId(): Int {
        return R.layout.ppw_gender_selection
    }

    override fun onCreate() {
        super.onCreate()

        applyDebouchingClickListener(
                this,
                mTvGenderSelectionMale,
                mTvGenderSelectionFemale,
                mTvGenderSelectionCancel
        )
    }

    override fun onClick(v: View) {

        // Male maps to 1 and female to 2; the cancel view matches neither branch, so block is not
        // called.
        if (v == mTvGenderSelectionMale) {
            block(1)
        } else if (v == mTvGenderSelectionFemale) {
            block(2)
        }

        // Every click, cancel included, closes the sheet after any callback has run.
        dismiss()
    }
}
