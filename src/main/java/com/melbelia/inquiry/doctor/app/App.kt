package com.melbelia.inquiry.doctor.app

import android.content.Context
import com.melbelia.inquiry.doctor.trtc.message.IMCustomMessageController
import com.melbelia.inquiry.doctor.util.JGPushHelper
import com.melbelia.inquiry.doctor.util.TencentUtils
import com.melbelia.inquiry.doctor.view.gloading.GloadingAdapter
import com.pelvatro.base.BaseApplication
import com.pelvatro.base.view.gloading.GloadingHelper

/**
 * The application. BaseApplication.onCreate starts the base library (log, MMKV, network, images…);
 * the third-party services start later, in [init], which the splash calls once the user has been
 * through the guide and its privacy consent.
 */
class App : BaseApplication() {

    companion object {
        private var started = false

        /**
         * Starts what waits for the splash: the app's own status views, the IM SDK and TUIKit (which
         * signs in the stored doctor, if any), push, and the call controller's room listener. Runs once
         * per process; later calls (each splash) do nothing.
         */
        @JvmStatic
        fun init(context: Context) {
            if (started) return
            started = true
            val app = context.applicationContext ?: context
            GloadingHelper.init(GloadingAdapter())
            // TUIKit.init initialises the SDK itself; initTimSDK then installs the SDK listener
            // (kicked offline / signature expired) that the TUIKit start would replace.
            TencentUtils.initTUIKit(app)
            TencentUtils.initTimSDK(app)
            JGPushHelper.initJGPush(app)
            IMCustomMessageController.onCreate()
        }
    }
}
