/*
 * Lets the user view, add and remove up to nine honor certificate images and save them to the
 * profile. The await block loads the profile, splits its semicolon-joined honor string into grid
 * items, fills honorCertificateList and the nine-grid, and adds the save button to the title bar.
 * Adding goes through a photo picker whose result returns in onActivityResult with
 * HONOR_CERTIFICATE_REQUEST_CODE, and removal drops the item at the grid's index. Saving uploads
 * local paths, keeps existing URLs, and sends the joined list to updateProfile before closing.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.response.Token
import com.melbelia.inquiry.doctor.util.generateSaveTextView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launchDialogLoading
import com.pelvatro.base.text.getSpliceSemicolon
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.getPictureSelectorResult
import com.pelvatro.base.util.nineGrid
import com.pelvatro.base.view.ninegrid.NineGrid
import com.pelvatro.base.view.ninegrid.NineGridView
import com.pelvatro.base.view.ninegrid.nineGrid
import kotlinx.android.synthetic.main.activity_honor_certificate.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/**
 * 荣誉证书
 */
class HonorCertificateActivity : CoroutineBaseTitleActivity<Unit>() {

    private lateinit var mTvSave: TextView

    /**
     * Kept so a repeated save click cancels the earlier save job before a new one starts.
     */
    private var updateHonorCertificateJob: Job? = null

    /**
     * Drives both the "n/9" label and the picker limit, so it must be updated with every add,
     * remove and load.
     */
    private var number = 0
    /**
     * Each item's url holds either a remote URL or a local file path that still needs uploading.
     */
    private var honorCertificateList = mutableListOf<NineGrid>()

    companion object {
        private const val HONOR_CERTIFICATE_REQUEST_CODE            = 2772

        fun start() {
            ActivityUtils.startActivity(HonorCertificateActivity::class.java)
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_honor_certificate
    }

    override fun bindTitle(): CharSequence {
        return "荣誉证书"
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)

        // Created here but only added to the title bar by the await block, once the profile has
        // loaded.
        mTvSave = generateSaveTextView
        mNgvHonorCertificate.setReleaseMode(true)
        mNgvHonorCertificate.setReleaseClick { _, _, _ ->
        //选择照片时h
            Log.e("进入选择图片前h",honorCertificateList.size.toString())
            // The picker limit is 9 - number, e.g. with 3 images shown the user may pick 6 more.
            PopupViewHelper.showPhotoSelectionPopupView(this, requestCode = HONOR_CERTIFICATE_REQUEST_CODE, maxSelectNum = 9 - number)
        }
        mNgvHonorCertificate.render(ArrayList())
        mNgvHonorCertificate.setRemoveClick { _, _, index ->
            number --
            Log.e("删除事件前h",honorCertificateList.size.toString())
            // Removes from a copy and swaps the reference; index is the position reported by the
            // grid.
            val l = honorCertificateList.toMutableList()
            Log.e("删除事件前l",honorCertificateList.size.toString())
            l.removeAt(index)
            honorCertificateList = l
            //删除事件后h
            tvHonorCertificate.text = "${honorCertificateList.size}/9"
            Log.e("删除事件后h",honorCertificateList.size.toString())
        }

        debouchingClick.applyDebouchingClickListener(mTvSave)
    }

    override fun initData(intent: Bundle?) {

    }

    override fun onDebouchingClick(view: View) {
        if (view == mTvSave) {
            updateHonorCertificateJob?.cancel()
            // An empty list shows a toast and sends no request.
            if (honorCertificateList.isEmpty()){
                showShortToast("请添加图片")
            }else{
                updateHonorCertificateJob = launchDialogLoading(this) {
                    // The upload token is fetched lazily, at most once, and only when at least one
                    // item is a local file; a list of URLs alone makes no token request.
                    var hasUploadToken = false
                    var token = Token()

                    // Local files are uploaded in parallel; existing URLs are kept as they are
                    val uploadTask = honorCertificateList.mapNotNull { nineGrid ->
                        val filePath = nineGrid.url as? String
                        // Null, empty or URL values pass through as they are; mapNotNull then
                        // drops the nulls.
                        if (filePath.isNullOrEmpty() || RegexUtils.isURL(filePath)) {
                            filePath
                        } else {
                            if (!hasUploadToken) {
                                token = ApiHelper.getUploadToken().await()
                                hasUploadToken = true
                            }

                            // Each local file gets its own async upload, so the uploads run
                            // concurrently inside the launched scope.
                            async {
                                QiniuHelper.upload(filePath,
                                    token.prefix,
                                    token.token,
                                    width = nineGrid.width,
                                    height = nineGrid.height)
                            }
                        }
                    }

                    // Awaiting in list order keeps grid order, e.g. [URL A, upload of B] becomes
                    // [A, B]; results that are not strings are dropped.
                    val urlList = uploadTask.mapNotNull {
                        if (it is Deferred<*>) {
                            it.await() as? String
                        } else {
                            it as? String
                        }
                    }

                    // Joined with semicolons, the same separator splitSemicolon splits on when
                    // loading.
                    DoctorApi.updateProfile(
                        honor = urlList.getSpliceSemicolon()
                    ).await()

                    // Reached only after updateProfile's await returns.
                    finish()
                }
            }
            }
    }

    /**
     * The profile's honor string is split at semicolons and each piece becomes a NineGrid before
     * rendering.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {

        val profile = DoctorApi.getProfile().await()

        mLlTitleRight.addView(mTvSave)
        val honorList = profile.honor.splitSemicolon.map {it.nineGrid}
        honorCertificateList.addAll(honorList)
        number = honorList.size
        mNgvHonorCertificate.render(honorCertificateList)
        tvHonorCertificate.text = "${number}/9"
        //加载数据时h
        Log.e("加载数据时h",honorCertificateList.size.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the list and count unchanged.
        if (resultCode != Activity.RESULT_OK)return
        when(requestCode){
            HONOR_CERTIFICATE_REQUEST_CODE -> {
                // Picked images are appended after the existing ones, and the whole list is
                // rendered again.
                honorCertificateList.addAll(getPictureSelectorResult(data).map { it.nineGrid })
                mNgvHonorCertificate.render(honorCertificateList)
                //进入选择图片后h
                Log.e("进入选择图片后h",honorCertificateList.size.toString())
                // Below nine items number is set to size minus one, e.g. 4 items give "3/9" and a
                // picker limit of 6; at exactly nine it is set to 9.
                if(honorCertificateList.size != 9){
                    number = honorCertificateList.size-1
                    tvHonorCertificate.text = "${number}/9"
                } else {
                    number = honorCertificateList.size
                    tvHonorCertificate.text = "${number}/9"
                }
                return
            }
        }
    }
}
