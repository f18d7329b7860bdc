/*
 * Inflates layout_my_clinic_empty and forwards taps on mTvMyClinicEmptyCertification to the
 * caller's Data.certificationBlock.
 */
package com.melbelia.inquiry.doctor.view.gloading

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import kotlinx.android.synthetic.main.layout_my_clinic_empty.view.*

/**
 * 当前医生没有拥有的诊所
 */
class GloadingMyClinicEmptyView(context: Context, val data: Data?) : FrameLayout(context), View.OnClickListener {

  init {
    inflate(context, R.layout.layout_my_clinic_empty, this)

    // onClick matches only mTvMyClinicEmptyCertification, so that view has to be passed here for
    // the callback to fire.
    applyDebouchingClickListener(this, this, mTvMyClinicEmptyCertification)
  }

  class Data(val certificationBlock: () -> Unit)

  override fun onClick(v: View?) {
    when (v) {
      mTvMyClinicEmptyCertification -> {
        // Null data makes the tap do nothing.
        data?.certificationBlock?.invoke()
      }
    }
  }
}
