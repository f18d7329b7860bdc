/*
 * Inflates the fixed pending-review layout and needs no data. Clicks routed to onClick have no
 * effect.
 */
package com.melbelia.inquiry.doctor.view.gloading

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener

/**
 * 认证正在审核
 */
class GloadingCertificationPendingReviewView constructor(context: Context) : FrameLayout(context), View.OnClickListener {

  init {
    inflate(context, R.layout.layout_certification_pending_review, this)

    applyDebouchingClickListener(this, this)
  }

  override fun onClick(v: View?) {

  }

}
