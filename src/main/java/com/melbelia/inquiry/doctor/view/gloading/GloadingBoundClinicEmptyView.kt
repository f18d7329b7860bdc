/*
 * Inflates layout_bound_clinic_empty and forwards taps on mTvBoundClinicEmptyBinding to the
 * caller's Data.bindingBlock.
 */
package com.melbelia.inquiry.doctor.view.gloading

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import kotlinx.android.synthetic.main.layout_bound_clinic_empty.view.*

/**
 * 绑定的诊所为空
 */
class GloadingBoundClinicEmptyView(context: Context, val data: Data?) : FrameLayout(context), View.OnClickListener {

  init {
    inflate(context, R.layout.layout_bound_clinic_empty, this)

    // onClick reacts only to mTvBoundClinicEmptyBinding, so that view must be among those passed
    // here for the callback to fire.
    applyDebouchingClickListener(this, this, mTvBoundClinicEmptyBinding)
  }

  class Data(val bindingBlock: () -> Unit)

  override fun onClick(v: View?) {
    when (v) {
      mTvBoundClinicEmptyBinding -> {
        // With null data the tap does nothing.
        data?.bindingBlock?.invoke()
      }
    }
  }
}
