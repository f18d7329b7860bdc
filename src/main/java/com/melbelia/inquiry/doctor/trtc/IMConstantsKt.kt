/*
 * Maps an action code to its IMVideoCallAction; any code with no matching entry gives
 * VIDEO_CALL_ACTION_UNKNOWN.
 */
package com.melbelia.inquiry.doctor.trtc

val Int.toIMVideoCallAction: IMVideoCallAction
    get() {
        return IMVideoCallAction.values().find { this == it.intValue }
            ?: IMVideoCallAction.VIDEO_CALL_ACTION_UNKNOWN
    }
