/*
 * Boots process-wide services when the application is created. It publishes itself in a static
 * holder, sets up logging, then initializes the helper singletons in a fixed order. Logging routes
 * Timber calls into Logger, which prints through a pretty-format adapter. Memory callbacks clear
 * the image loader's memory cache.
 */
package com.pelvatro.base

import android.app.Application
import android.content.ComponentCallbacks2
import com.pelvatro.base.log.PrettyFormatStrategy
import com.pelvatro.base.network.rxhttp.RxHttpHelper
import com.pelvatro.base.util.AutoSizeHelper
import com.pelvatro.base.util.ImageLoaderHelper
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.MMKVHelper
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.UtilsHelper
import com.pelvatro.base.view.SmartRefreshLayoutHelper
import com.pelvatro.base.view.gloading.GloadingHelper
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import timber.log.Timber

open class BaseApplication : Application() {
    companion object {
        /**
         * Assigned first in onCreate, and reading it earlier throws for an uninitialized lateinit.
         */
        lateinit var instance: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Logging is set up before the helpers, so their initialization can already log.
        initLog()

        UtilsHelper.init()
        MMKVHelper.init()
        AutoSizeHelper.init()
        RxHttpHelper.init()
        ImageLoaderHelper.init()
        QiniuHelper.init()

        GloadingHelper.init()
        SmartRefreshLayoutHelper.init()
        LiveEventBusHelper.init()
    }

    private fun initLog() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // (Optional) Whether to show thread info or not. Default true
                .methodCount(1)         // (Optional) How many method line to show. Default 2
                .methodOffset(5)        // (Optional) Hides internal method calls up to offset. Default 5
                .tag("")   // (Optional) Global tag for every log. Default PRETTY_LOGGER
                .build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
        Timber.plant(object : Timber.DebugTree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // Forwards each Timber call, tag and throwable included, to Logger, so both APIs
                // share one output.
                Logger.log(priority, tag, message, t)
            }
        })
    }

    override fun onLowMemory() {
        super.onLowMemory()
        ImageLoaderHelper.clearMemoryCache()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the UI-hidden level clears the cache here, and other trim levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            ImageLoaderHelper.clearMemoryCache()
        }
    }
}
