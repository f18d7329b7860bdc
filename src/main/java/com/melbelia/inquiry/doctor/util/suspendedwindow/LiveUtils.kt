package com.melbelia.inquiry.doctor.util.suspendedwindow

import com.melbelia.inquiry.doctor.util.Constents

/** The live stream minimised to a floating window. */
object LiveUtils {
    /**
     * Before the live screen is opened again: the floating window goes. The minimised LiveActivity
     * (single-task) keeps running with its push, audience and chat; started again, it comes back and
     * takes its view from the window in onRestart, unbinding FloatVideoWindowService (which removes
     * the window).
     */
    fun remove() {
        Constents.isShowFloatWindow = false
    }
}
