/*
 * Requests storage, camera and microphone permissions through PermissionUtils and reports the
 * result to a callback set up by the caller's block.
 */
package com.melbelia.inquiry.doctor.trtc

import com.blankj.utilcode.util.PermissionUtils

/**
 * 请求权限
 */
object PermissionHelper {

    fun requestVideoCallPermission(block: SimplePermissionCallbackImpl.() -> Unit) {
        PermissionUtils.permission("STORAGE", "CAMERA", "MICROPHONE")
            .callback(SimplePermissionCallbackImpl().apply(block))
            .request()
    }

}
