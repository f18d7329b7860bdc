/*
 * Lets the doctor draw a signature and store it in their profile. The loaded profile sets the
 * starting state: a stored signature URL shows its image and hides the drawing pad, otherwise the
 * pad is shown. Reset brings back an empty pad. Save renders the pad to a bitmap, writes it to a
 * file, gets an upload token, uploads through QiniuHelper and stores the returned value as the
 * profile's signature before closing. dispatchTouchEvent stops parent views from intercepting
 * touches that land on the pad.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launchDialogLoading
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.save
import com.pelvatro.base.view.isTouchPointInView
import kotlinx.android.synthetic.main.activity_electronic_signature.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 电子签名
 */
class ElectronicSignatureActivity : CoroutineBaseTitleActivity<Unit>() {

    private var saveJob: Job? = null

    companion object {
        fun start() = ActivityUtils.startActivity(ElectronicSignatureActivity::class.java)
    }


    override fun bindLayout(): Int = R.layout.activity_electronic_signature

    override fun bindTitle(): CharSequence = "电子签名"

    override fun initView(savedInstanceState: Bundle?) {

        applyDebouchingClickListener(
            debouchingClick,
            mTvElectronicSignatureReset,
            mTvElectronicSignatureSave,
            mIvElectronicSignature
        )

    }

    override fun initData(extras: Bundle?) {
    }

    override fun onDebouchingClick(view: View) {
        if (view == mTvElectronicSignatureReset) {

            // Reset hides the stored image and shows a cleared pad, so the next save uploads a
            // fresh drawing.
            mDvElectronicSignature.visibility = View.VISIBLE
            mIvElectronicSignature.visibility = View.GONE

            mDvElectronicSignature.clearDoodle()

        } else if (view == mTvElectronicSignatureSave) {

            // The pad is hidden while the stored signature is shown, so there is nothing new to upload.
            if (mDvElectronicSignature.visibility != View.VISIBLE) {
                finish()
                return
            }

            saveJob?.cancel()
            // The whole chain runs in one coroutine, and finish at the end runs only if every step
            // succeeds.
            saveJob = launchDialogLoading(this) {


                // The bitmap is taken at the pad's current size, and that width and height are
                // passed on to the upload.
                val bitmap = ImageUtils.view2Bitmap(mDvElectronicSignature)

                val path = bitmap.save()

                val token =
                    ApiHelper.getUploadToken().await()

                val value = QiniuHelper.upload(
                    path,
                    token.prefix,
                    token.token,
                    width = bitmap.width,
                    height = bitmap.height
                )


                DoctorApi.updateProfile(electronicSignature = value).await()
                finish()
            }
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {
        return {
            val item = DoctorApi.getProfile().await()

            imageLoader.with {
                url = item.electronicSignature
            }.into(mIvElectronicSignature)

            mIvElectronicSignature.isFocusable = false

            mIvElectronicSignature.visibility =
                if (item.electronicSignature.isNotEmpty()) View.VISIBLE else View.GONE

            // The pad is visible exactly when the image is hidden, so one of the two is always
            // visible. The save branch relies on this to tell a new drawing from a stored
            // signature.
            mDvElectronicSignature.visibility =
                if (mIvElectronicSignature.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            // rawX and rawY are screen coordinates, not relative to any view.
            val x = ev.rawX.toInt()
            val y = ev.rawY.toInt()
            mDvElectronicSignature.let {
                val parent = it.parent
                val b = isTouchPointInView(it, x, y)
                // This is set on every event: true holds parents off while the touch is on the
                // pad, and false gives interception back once it is not.
                parent.requestDisallowInterceptTouchEvent(b)
            }
        }

        // Normal dispatch still runs after the flag is set, so the pad itself still receives the
        // event.
        return super.dispatchTouchEvent(ev)
    }
}
