/*
 * Holds one shared loading strategy and forwards every call to it, throwing
 * IllegalArgumentException when init has not supplied one. Callers set options through with, then
 * call an into overload, which passes those options and the target view to the strategy along with
 * an optional view, activity, context, fragment or fragment activity.
 */
package com.pelvatro.imageloader.loader

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class ImageLoader private constructor() {

    companion object {

        val INSTANCE: ImageLoader by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ImageLoader() }
        /**
         * Stays null until init, so every forwarding call reaches error() before init runs.
         */
        private var mLoader: ILoader? = null

    }

    /**
     * Set only by with; calling into before any with throws, and each with call replaces the
     * options used by the next into.
     */
    private lateinit var mOptions: LoadOptions

    /**
     * 初始化
     */
    fun init(loaderStrategy: ILoader) {
        mLoader = loaderStrategy
    }

    /**
     * 传递数据
     */
    fun with(data: LoadOptions.() -> Unit): ImageLoader {
        mOptions = LoadOptions().apply(data)
        return this
    }

    /**
     * 绑定
     */
    fun into(target: View, view: View? = null) {

        mLoader?.loadImage(target, mOptions, view)
            ?: error()

    }

    /**
     * 绑定
     */
    fun into(target: View, activity: Activity) {
        mLoader?.loadImage(target, mOptions, activity)
            ?: error()
    }

    /**
     * 绑定
     */
    fun into(target: View, context: Context) {
        mLoader?.loadImage(target, mOptions, context)
            ?: error()
    }

    /**
     * 绑定
     */
    fun into(target: View, fragment: Fragment) {
        mLoader?.loadImage(target, mOptions, fragment)
            ?: error()
    }

    /**
     * 绑定
     */
    fun into(target: View, fragmentActivity: FragmentActivity) {
        mLoader?.loadImage(target, mOptions, fragmentActivity)
            ?: error()
    }

    /**
     * 清除磁盘缓存
     */
    fun clearDiskCache(ctx: Context) {
        mLoader?.clearDiskCache(ctx) ?: error()
    }

    /**
     * 清除内存缓存
     */
    fun clearMemoryCache(ctx: Context) {
        mLoader?.clearMemoryCache(ctx) ?: error()
    }

    /**
     * 暂停
     */
    fun pause(context: Context) {
        mLoader?.pause(context) ?: error()
    }

    /**
     * 恢复
     */
    fun resume(context: Context) {
        mLoader?.resume(context) ?: error()
    }

    /**
     * 获取缓存大小
     */
    fun getCacheSize(ctx: Context): Long {
        return mLoader?.getCacheSize(ctx) ?: error()
    }

    /**
     * Returning Nothing lets this serve as the elvis fallback in getCacheSize, where a Long is
     * required.
     */
    private fun error(): Nothing {
        throw IllegalArgumentException("You must provide an image loader strategy first!")
    }

}
