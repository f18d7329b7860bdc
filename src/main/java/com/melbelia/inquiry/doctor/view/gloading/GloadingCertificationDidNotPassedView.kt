/*
 * Shows the failure reason from Data and runs the caller's recertify callback when
 * mTvCertificationNotPassedRecertify is tapped.
 */
package com.melbelia.inquiry.doctor.view.gloading

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import kotlinx.android.synthetic.main.layout_certification_did_not_passed.view.*

/**
 * 认证没有通过
 */
class GloadingCertificationDidNotPassedView(context: Context, val data: Data?) : FrameLayout(context), View.OnClickListener {

  init {
    inflate(context, R.layout.layout_certification_did_not_passed, this)

    // Null data sets the text to null, and the TextView shows nothing.
    mTvCertificationNotPassedReason.text = data?.reason
    // onClick matches only mTvCertificationNotPassedRecertify, so it has to be passed here.
    applyDebouchingClickListener(this, this, mTvCertificationNotPassedRecertify)
  }

  class Data(val reason: String, val recertifyBlock: () -> Unit)

  override fun onClick(v: View?) {
    when (v) {
      mTvCertificationNotPassedRecertify -> {
        // Without data, tapping recertify has no effect.
        data?.recertifyBlock?.invoke()
      }
    }
  }

}
