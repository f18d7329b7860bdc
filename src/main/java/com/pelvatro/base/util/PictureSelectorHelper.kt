/*
 * Opens the picture selector's gallery or camera screen and applies one shared configuration
 * before launching it for a result. Both entry points build the selector from the fragment when
 * one is given and from the activity otherwise. The chosen media then comes back as a result
 * carrying the request code, and getPictureSelectorResult can read it.
 */
package com.pelvatro.base.util

import android.app.Activity
import androidx.fragment.app.Fragment
import com.pelvatro.base.media.GlideEngine
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

/**
 * 相册相机选择工具
 *
 */
object PictureSelectorHelper {

    /**
     * This must be the last step of the chain, because forResult launches the screen. Media passed
     * in starts out selected, images load through GlideEngine, at most one video may be picked,
     * and a null requestCode falls back to 188.
     */
    private fun config(
        model: PictureSelectionModel,
        maxSelectNum: Int,
        selectionMedia: List<LocalMedia>?,
        requestCode: Int?
    ) {
        model.selectionData(selectionMedia)
            .imageEngine(GlideEngine)
            .isWeChatStyle(true)
            .maxSelectNum(maxSelectNum)
            .maxVideoSelectNum(1)
            .forResult(requestCode ?: 188)
    }

    /**
     * chooseMode defaults to PictureMimeType.ofAll() and maxSelectNum to 9, so a bare call lets
     * the user pick up to nine items of any type.
     */
    fun openGallery(
        activity: Activity,
        fragment: Fragment? = null,
        requestCode: Int? = null,
        chooseMode: Int = PictureMimeType.ofAll(),
        maxSelectNum: Int = 9,
        selectionMedia: List<LocalMedia>? = null) {
        (fragment?.let { PictureSelector.create(it) } ?: PictureSelector.create(activity))
            .openGallery(chooseMode)
            .apply { config(this, maxSelectNum, selectionMedia, requestCode) }
    }

    /**
     * Same setup as openGallery, but the camera screen opens instead.
     */
    fun openCamera(
        activity: Activity,
        fragment: Fragment? = null,
        requestCode: Int? = null,
        chooseMode: Int = PictureMimeType.ofAll(),
        maxSelectNum: Int = 9,
        selectionMedia: List<LocalMedia>? = null) {
        (fragment?.let { PictureSelector.create(it) } ?: PictureSelector.create(activity))
            .openCamera(chooseMode)
            .apply { config(this, maxSelectNum, selectionMedia, requestCode) }

    }
}
