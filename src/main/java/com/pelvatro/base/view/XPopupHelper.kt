package com.pelvatro.base.view

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.XPopupImageLoader
import java.io.File

object XPopupHelper {

    /** A loading dialog (not shown yet) with [title]; [isCancelable] lets the back key close it. */
    fun createLoadingDialog(context: Context, title: CharSequence?, isCancelable: Boolean): LoadingPopupView =
        XPopup.Builder(context)
            .dismissOnBackPressed(isCancelable)
            .dismissOnTouchOutside(false)
            .asLoading(title)

    /** Loads the big pictures of the image viewer with Glide. */
    val imageLoader: XPopupImageLoader = object : XPopupImageLoader {
        override fun loadImage(position: Int, uri: Any, imageView: ImageView) {
            Glide.with(imageView).load(uri).into(imageView)
        }

        override fun getImageFile(context: Context, uri: Any): File? = try {
            Glide.with(context).downloadOnly().load(uri).submit().get()
        } catch (e: Exception) {
            null
        }
    }
}
