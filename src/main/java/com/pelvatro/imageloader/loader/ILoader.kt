/*
 * Defines the contract an image loading engine implements: five loadImage overloads that differ
 * only in the scope the request is tied to, plus clearing caches, pausing and resuming requests,
 * and reporting a cache size as a Long.
 */
package com.pelvatro.imageloader.loader

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** An image loading engine behind [ImageLoader]; the load is tied to the given view / screen. */
interface ILoader {
    fun loadImage(target: View, options: LoadOptions, view: View?)
    fun loadImage(target: View, options: LoadOptions, activity: Activity)
    fun loadImage(target: View, options: LoadOptions, context: Context)
    fun loadImage(target: View, options: LoadOptions, fragment: Fragment)
    fun loadImage(target: View, options: LoadOptions, fragmentActivity: FragmentActivity)
    fun clearDiskCache(context: Context)
    fun clearMemoryCache(context: Context)
    fun pause(context: Context)
    fun resume(context: Context)
    fun getCacheSize(context: Context): Long
}
