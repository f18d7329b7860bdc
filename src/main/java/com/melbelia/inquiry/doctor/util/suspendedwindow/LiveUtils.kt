package com.melbelia.inquiry.doctor.util.suspendedwindow

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.business.live.LiveActivity
import com.melbelia.inquiry.doctor.util.Constents

/** The live stream minimised to a floating window. */
object LiveUtils {
    /**
     * Ends the minimised live before another is opened: the LiveActivity behind the floating window
     * finishes, which stops its push and unbinds FloatVideoWindowService (removing the window).
     */
    fun remove() {
        if (ActivityUtils.isActivityExistsInStack(LiveActivity::class.java)) {
            ActivityUtils.finishActivity(LiveActivity::class.java)
        }
        LiveActivity.hasStart = false
        Constents.isShowFloatWindow = false
    }
}
