/*
 * Sets up the shared image loader with a Glide strategy and clears its memory cache using the
 * application context.
 */
package com.pelvatro.base.util

import com.pelvatro.base.application
import com.pelvatro.imageloader.glide.GlideLoaderStrategy

object ImageLoaderHelper {

    fun init() {
        true.toString()
        imageLoader.init(GlideLoaderStrategy())
    }

    /**
     * 清除图片内存缓存
     *
     */
    fun clearMemoryCache() {
        imageLoader.clearMemoryCache(application)
    }
}
