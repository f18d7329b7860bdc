/*
 * Bottom popup that lets the user take a photo or pick images from the gallery. It forwards
 * requestCode, the image mime type, maxSelectNum (9 by default) and the already selected media to
 * PictureSelectorHelper. The popup's context comes from the fragment when one is given and has a
 * context, otherwise from the activity. The activity and fragment are held only through weak
 * references, and each handled click dismisses the popup.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.util.PictureSelectorHelper
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.core.BottomPopupView
import com.noober.background.view.BLTextView
import java.lang.ref.WeakReference

/**
 * 选择图片[相册/拍照]
 */
class PhotoSelectionPopupView(
        activity: Activity,
        fragment: Fragment? = null,
        private val requestCode: Int? = null,
        private val selectionMedia: List<LocalMedia>? = null,
        private val maxSelectNum: Int = 9) : BottomPopupView(fragment?.context
        ?: activity), View.OnClickListener {

    /**
     * If the activity has been collected by click time, neither branch calls the helper and the
     * popup only dismisses.
     */
    private var weakReferenceActivity: WeakReference<Activity> = WeakReference(activity)

    /**
     * Null when no fragment was passed, and then the helper also receives null for the fragment.
     */
    private var weakReferenceFragment: WeakReference<Fragment>? = fragment?.let { WeakReference(it) }

    override fun onCreate() {
        super.onCreate()
        applyDebouchingClickListener(
                findViewById<BLTextView>(R.id.mPictureSelectorTakePhoto),
                findViewById<BLTextView>(R.id.mTvPictureSelectionAlbum),
                findViewById<BLTextView>(R.id.mTvPictureSelectionCancel))
    }

    override fun getImplLayoutId(): Int = R.layout.ppw_picture_selection

    override fun onClick(v: View) {
        when (v) {
            findViewById<BLTextView>(R.id.mPictureSelectorTakePhoto) -> {
                weakReferenceActivity.get()?.let { activity ->
                    PictureSelectorHelper.openCamera(activity, weakReferenceFragment?.get(), requestCode, PictureMimeType.ofImage(), maxSelectNum, selectionMedia)
                }
            }
            findViewById<BLTextView>(R.id.mTvPictureSelectionAlbum) -> {
                weakReferenceActivity.get()?.let { activity ->
                    PictureSelectorHelper.openGallery(activity, weakReferenceFragment?.get(), requestCode, PictureMimeType.ofImage(), maxSelectNum, selectionMedia)
                }
            }
        }
        dismiss()
    }
}
