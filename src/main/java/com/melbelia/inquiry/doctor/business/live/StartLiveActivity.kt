/*
 * Runs the screen for starting a live broadcast: the doctor types a title, picks one cover
 * picture, and the start button uploads the cover and opens the live room. Cover picking first
 * needs camera and storage permissions, tracked by isOk. Starting needs camera, audio and storage
 * permissions. When those are granted, the Live returned by openLive is handed to LiveActivity and
 * stored in MMKVHelper. That happens either right away or later in onRequestPermissionsResult. The
 * two permission requests use different request codes so their answers can be told apart.
 */
package com.melbelia.inquiry.doctor.business.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorLiveApi
import com.melbelia.inquiry.doctor.api.response.Live
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launchDialogLoading
import com.pelvatro.base.text.getSpliceSemicolon
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.getPictureSelectorResult
import com.pelvatro.base.util.QiniuHelper
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_start_live.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/**
 * @Description:发起直播
 */
class StartLiveActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * COVER_REQUEST_CODE tags the picture selector result read in onActivityResult, and
     * REQUEST_STATE_CODE tags the camera, audio and storage request made before going live.
     */
    companion object {
        private const val COVER_REQUEST_CODE = 2020
        private const val REQUEST_STATE_CODE = 1020
        fun start() {
            ActivityUtils.startActivity(StartLiveActivity::class.java)
        }
    }

    /**
     * Null until a picture comes back from the selector, and tvStartLive refuses to proceed while
     * it is null.
     */
    private var coverLocalMedia: LocalMedia? =
        null

    private var job: Job? = null
    /**
     * Holds a default Live until openLive answers. Both showPermissions and
     * onRequestPermissionsResult pass this field to LiveActivity, so it must be assigned before
     * either runs.
     */
    private var live=Live()

    override fun bindLayout(): Int = R.layout.activity_start_live

    override fun bindTitle(): CharSequence = "发起直播"

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        etTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Refreshes the counter on every edit as the current length over 20, for example
                // "7/20" for seven characters.
                tvTitleSize.text = "${s?.length}/20"
            }
        })
        applyDebouchingClickListener(debouchingClick,ivCover,tvStartLive)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            ivCover -> {
                // showPermission() runs first, so a request for camera and storage is sent
                // whenever either is missing. The popup still opens if an earlier
                // COVER_PERMISSION_REQUEST_CODE answer set isOk.
                if (!showPermission() && !isOk){
                    return
                }
                // Limits the selector to one picture, and the choice returns through
                // onActivityResult under COVER_REQUEST_CODE.
                PopupViewHelper.showPhotoSelectionPopupView(this, requestCode = COVER_REQUEST_CODE, maxSelectNum = 1)
            }
            tvStartLive->{
                job?.cancel()
                val title=etTitle.text.toString()
                // Only an empty title is rejected, so a title of spaces passes.
                if (title.isEmpty()){
                    showShortToast("请输入直播间标题")
                    return
                }

                if (coverLocalMedia==null){
                    showShortToast("请上传直播间封面")
                    return
                }
                // Steps run in order: fetch the upload token, upload the cover with it, open the
                // live room with the uploaded result, then check permissions.
                launchDialogLoading(this) {
                    // The token comes first because the upload needs its prefix and token values.
                    val uploadToken = ApiHelper.getUploadToken().await()
                    // Inside run, getLocalPath, width and height belong to the selected
                    // LocalMedia, and the upload is awaited right after it starts.
                    val coverDeferred = coverLocalMedia?.run {
                        async {
                            QiniuHelper.upload(
                                getLocalPath(),
                                uploadToken.prefix,
                                uploadToken.token,
                                width = width,
                                height = height
                            )
                        }
                    }
                    val coverResult = coverDeferred?.await()
                    // coverResult may be null, so the list holds zero or one item before
                    // getSpliceSemicolon is applied.
                    val mSpliceSemicolon=listOfNotNull(coverResult).getSpliceSemicolon()
                    val mLive=DoctorLiveApi.openLive(mSpliceSemicolon,title).await()
                    // Stored before showPermissions so either launch path sends this Live.
                    live = mLive
                    showPermissions()
                }
            }
        }
    }



    /**
     * Written only by the answer to the COVER_PERMISSION_REQUEST_CODE request. It stays true after
     * a grant and turns false after a denial.
     */
    private var isOk = false

    /**
     * Fetches the open live info and shows its liveNo in tvLiveNo. The local live shadows the
     * field, so the field is left unchanged.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            val live=DoctorLiveApi.getOpenLiveInfo().await()
            tvLiveNo.text="直播间ID："+live.liveNo

        }
    /**
     * Kept apart from REQUEST_STATE_CODE so a cover-permission answer only updates isOk and never
     * launches the live screen.
     */
    private val COVER_PERMISSION_REQUEST_CODE = 10201




    /**
     * When all three permissions are already granted it launches LiveActivity, saves the Live and
     * closes this screen. Otherwise it requests them, and the same three steps run in
     * onRequestPermissionsResult on a full grant.
     */
    private fun showPermissions() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            LiveActivity.start(live)
            MMKVHelper.live = live
            finish()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                REQUEST_STATE_CODE
            )
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled selection is ignored, so any earlier cover stays in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                COVER_REQUEST_CODE -> {
                    // Only the first selected item is used, and an empty result leaves
                    // coverLocalMedia unchanged.
                    getPictureSelectorResult(data).getOrNull(0)?.apply {
                        coverLocalMedia = this
                        Log.e("图片的本地地址", getLocalPath())
                        imageLoader.with {
                            url = getLocalPath()
                        }.into(ivCover)

                    }
                    // Shows "1/1" whenever a cover is held, including one kept from an earlier
                    // pick.
                    coverLocalMedia?.apply {
                        mTvCoverSize.text = "1/1"
                    }
                }
            }
        }
    }

    /**
     * Returns true only if camera and storage are granted at the moment of the call. Otherwise it
     * sends a request and returns false, because the answer arrives later in
     * onRequestPermissionsResult.
     */
    fun showPermission(): Boolean {
        if (
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                COVER_PERMISSION_REQUEST_CODE
            )
            return false
        }
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STATE_CODE) {
            // Every requested permission must be granted here. An empty array, which Android
            // returns when a request is interrupted, counts as denied.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // 允许弹窗回调
                LiveActivity.start(live)
                MMKVHelper.live = live
                finish()
            } else {
                // 权限被拒绝回调
                showShortToast("获取相关权限失败，请手动开启方可使用相应的功能")
            }
        }
        else if (requestCode == COVER_PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                isOk = true
            } else {
                // A denial clears any earlier grant, so a later tap opens the popup only if
                // showPermission finds both permissions granted by then.
                isOk = false
                showShortToast("获取相机和存储权限失败，请手动开启方可使用相应的功能")
            }
        }
    }
}
