/*
 * Implements ILoader by building one Glide request per call. Each loadImage overload only picks
 * the Glide scope (view, activity, context or fragment) and hands off to load, which applies the
 * options and sets the image. The cache, pause and resume methods go straight to Glide, and
 * getCacheSize walks Glide's photo cache directory.
 */
package com.pelvatro.imageloader.glide

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.pelvatro.imageloader.loader.ILoader
import com.pelvatro.imageloader.loader.LoadOptions
import java.io.File

/** [ILoader] on Glide: loads into an ImageView, with placeholder / error image and size. */
class GlideLoaderStrategy : ILoader {

    private fun load(manager: RequestManager, target: View, options: LoadOptions) {
        // Targets that are not an ImageView are ignored and nothing is loaded.
        val imageView = target as? ImageView ?: return
        var request = manager.load(options.url)
        // 0 means no placeholder; a placeholder that is set also serves as the error image.
        if (options.placeholder != 0) request = request.placeholder(options.placeholder).error(options.placeholder)
        // Both sides must be positive; a lone width or height is ignored.
        if (options.overrideWidth > 0 && options.overrideHeight > 0) {
            request = request.override(options.overrideWidth, options.overrideHeight)
        }
        request.into(imageView)
    }

    /**
     * A null view falls back to the target's own scope.
     */
    override fun loadImage(target: View, options: LoadOptions, view: View?) =
        load(Glide.with(view ?: target), target, options)

    override fun loadImage(target: View, options: LoadOptions, activity: Activity) =
        load(Glide.with(activity), target, options)

    override fun loadImage(target: View, options: LoadOptions, context: Context) =
        load(Glide.with(context), target, options)

    override fun loadImage(target: View, options: LoadOptions, fragment: Fragment) =
        load(Glide.with(fragment), target, options)

    override fun loadImage(target: View, options: LoadOptions, fragmentActivity: FragmentActivity) =
        load(Glide.with(fragmentActivity), target, options)

    /** Must run off the main thread (Glide's rule). */
    override fun clearDiskCache(context: Context) = Glide.get(context).clearDiskCache()

    override fun clearMemoryCache(context: Context) = Glide.get(context).clearMemory()

    override fun pause(context: Context) = Glide.with(context).pauseRequests()

    override fun resume(context: Context) = Glide.with(context).resumeRequests()

    override fun getCacheSize(context: Context): Long =
        Glide.getPhotoCacheDir(context)?.let { dirSize(it) } ?: 0L

    /**
     * Sums file lengths recursively; a directory whose listing is null counts as 0.
     */
    private fun dirSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { dirSize(it) } ?: 0L else file.length()
}
