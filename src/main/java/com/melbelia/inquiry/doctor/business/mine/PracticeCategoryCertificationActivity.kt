/*
 * Runs a practitioner-category certification screen: it loads the current certification record and
 * the user's profile, fills name, ID number and the two stored ID-card images, and lets the user
 * pick new ID-card photos, practice categories and up to nine qualification images. One
 * SubmitCertification object gathers the form across the popup callback, the profile load and the
 * submit click. On submit, every newly picked image is watermarked, saved to a temp JPEG and
 * uploaded concurrently under one upload token; the resulting URLs are joined and sent. The
 * certification status then decides, in showLoadSuccess, whether the form, a pending view, a
 * passed view or a rejection view is shown.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.DoctorPractitionerAuthApi
import com.melbelia.inquiry.doctor.api.request.SubmitCertification
import com.melbelia.inquiry.doctor.api.response.Certification
import com.melbelia.inquiry.doctor.util.ImageUtil
import com.melbelia.inquiry.doctor.util.generateCertificationTextView
import com.melbelia.inquiry.doctor.view.gloading.GloadingCertificationDidNotPassedView
import com.melbelia.inquiry.doctor.view.gloading.GloadingPracticeCategoryCertificationPassedView
import com.melbelia.inquiry.doctor.view.gloading.GloadingStatus
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.melbelia.inquiry.doctor.view.ppw.PracticeCategoryPopupView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launchDialogLoading
import com.pelvatro.base.text.getSpliceSemicolon
import com.pelvatro.base.text.getSpliceTon
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.nineGridList
import com.pelvatro.base.util.getPictureSelectorResult
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.entity.LocalMedia

import java.io.File

import kotlinx.android.synthetic.main.activity_practice_category_certification.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/**
 * 执业类别认证
 */
class PracticeCategoryCertificationActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {

        /**
         * The request codes only need to differ from each other, so onActivityResult can tell
         * which picker returned.
         */
        private const val ID_CARD_FRONT_REQUEST_CODE = 5162
        private const val ID_CARD_REVERSE_REQUEST_CODE = 9345
        private const val QUALIFICATION_CERTIFICATE_REQUEST_CODE = 1130

        fun start() {
            ActivityUtils.startActivity(PracticeCategoryCertificationActivity::class.java)
        }
    }

    /**
     * Title-bar button whose current text decides, in onDebouchingClick, whether a tap submits the
     * form or opens re-certification.
     */
    private lateinit var mTvCertification: TextView
    private lateinit var mPracticeCategoryPopupView: PracticeCategoryPopupView
    private var submitCertificationJob: Job? = null
    /**
     * Filled in pieces: idCardImage from the profile load, practitionerTypeList from the category
     * popup, and name, ID number and uploaded URLs at submit time.
     */
    private var submitCertification = SubmitCertification()
    /**
     * Holds the latest status; showLoadSuccess branches on it, and submit or the rejection view's
     * callback overwrite it locally before re-rendering.
     */
    var certification = Certification()
    /**
     * Null until a new photo is picked for that side; while null, submit reuses the stored URL for
     * that side instead of uploading.
     */
    private var idCardFrontLocalMedia: LocalMedia? = null
    private var idCardReverseLocalMedia: LocalMedia? = null
    /**
     * Null until the first pick; replaced, not appended to, by each picker result, and shortened
     * by the grid's remove action.
     */
    var qualificationCertificateLocalMediaList: List<LocalMedia>? = null

    override fun bindLayout(): Int = R.layout.activity_practice_category_certification

    override fun bindTitle(): CharSequence = "执业类别认证"

    /**
     * Any post on this bus key reloads the screen through againDoBusiness.
     */
    override fun initEventBus() {
        LiveEventBus.get("2042", Any::class.java)
            .observe(this, Observer { againDoBusiness() })
    }

    override fun initData(extras: Bundle?) {}
    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        // The generated view is added to the title's right-side container so it can serve as the
        // submit or re-certify button.
        mTvCertification = generateCertificationTextView.also { mLlTitleRight.addView(it) }
        // A null selection sets both the request's type list and the shown text to null; otherwise
        // ids go to the request and names are joined for display.
        mPracticeCategoryPopupView = PracticeCategoryPopupView(this, this) {
            submitCertification.practitionerTypeList = it?.map { type ->
                SubmitCertification.PractitionerType(type.id)
            }
            mTvPracticeCategoryCertificationPracticeCategory.text = it?.map { type ->
                type.name
            }?.getSpliceTon()
        }
        mNgvPracticeCategoryCertificationQualificationCertificate.apply {
            setReleaseMode(true)
            // The add slot opens the photo picker with a limit of nine, matching the "/9" counter.
            setReleaseClick { _, _, _ ->
                PopupViewHelper.showPhotoSelectionPopupView(this@PracticeCategoryCertificationActivity, requestCode = QUALIFICATION_CERTIFICATE_REQUEST_CODE, maxSelectNum = 9)
            }
            render(arrayListOf())
            // Removes by grid position from a copy of the list, so positions must stay aligned
            // with qualificationCertificateLocalMediaList. Example: three picked, removing
            // position 1 leaves two and the counter reads "2/9".
            setRemoveClick { _, _, position ->
                qualificationCertificateLocalMediaList =
                    qualificationCertificateLocalMediaList?.toMutableList()?.apply {
                        removeAt(position)
                    }
                tvNumber.text = "${qualificationCertificateLocalMediaList?.size}/9"
            }
        }
        applyDebouchingClickListener(
            debouchingClick,
            mTvCertification,
            mIvPracticeCategoryCertificationIDCardFront,
            mIvPracticeCategoryCertificationIDCardReverse,
            mFlPracticeCategoryCertificationPracticeCategory
        )
    }

    /**
     * Loads the certification record first, then the profile, and copies the profile's name, ID
     * number and semicolon-joined ID-card images into the form; the first part goes to the front
     * view and the second to the reverse, with a missing part becoming an empty URL.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            certification = DoctorPractitionerAuthApi.getPractitionerAuthInfo().await()
            val user = DoctorApi.getProfile().await()
            mEtPracticeCategoryCertificationName.setText(user.name)
            mEtPracticeCategoryCertificationIDNumber.setText(user.idCardNo)
            submitCertification.idCardImage = user.idCardImage
            val images = user.idCardImage.splitSemicolon
            val idCardFront = images.getOrNull(0).orEmpty()
            val idCardReverse = images.getOrNull(1).orEmpty()
            imageLoader.with {
                url = idCardFront
                placeholder = R.color.placeholder
            }.into(mIvPracticeCategoryCertificationIDCardFront)
            imageLoader.with {
                url = idCardReverse
                placeholder = R.color.placeholder
            }.into(mIvPracticeCategoryCertificationIDCardReverse)
            Unit
        }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvCertification -> {
                // Only the passed state relabels the button to the re-certify text; any other text
                // means submit.
                when (mTvCertification.text) {
                    "重新认证" -> RePracticeCategoryCertificationActivity.start()
                    else -> {
                        // Cancels any submission still running so repeated taps never upload and
                        // submit twice at once.
                        submitCertificationJob?.cancel()
                        submitCertification.name = mEtPracticeCategoryCertificationName.text.toString()
                        if (submitCertification.name.isNullOrEmpty()) return showShortToast("请输入姓名")
                        submitCertification.idCardNo = mEtPracticeCategoryCertificationIDNumber.text.toString()
                        if (submitCertification.idCardNo.isNullOrEmpty()) return showShortToast("请输入身份证号")
                        val images = submitCertification.idCardImage.splitSemicolon
                        // Passes when the stored value splits into exactly two parts, or else when
                        // both sides have a newly picked photo. Example: stored "a;b" passes with
                        // no picks, while a stored value that splits into one part needs both new
                        // photos.
                        if (images.size != 2 && (idCardFrontLocalMedia == null || idCardReverseLocalMedia == null)) return showShortToast("请上传身份证正反面清晰照")
                        if (submitCertification.practitionerTypeList.isNullOrEmpty()) return showShortToast("请选择执业类别")
                        if (qualificationCertificateLocalMediaList.isNullOrEmpty()) return showShortToast("请上传执业类别资质")
                        submitCertificationJob = launchDialogLoading(this) {
                            // One token is fetched and shared by every upload in this submission.
                            val uploadToken = ApiHelper.getUploadToken().await()
                            val idCardFrontUploadDeferred = idCardFrontLocalMedia?.let {
                                // Each new image is decoded, stamped with the centred watermark
                                // drawable, saved as JPEG in the cache directory and uploaded in
                                // its own async job; the original media's width and height go to
                                // the upload.
                                val waterMaskBitmap = ImageUtil.createWaterMaskCenter(
                                    BitmapFactory.decodeFile(it.getLocalPath()),
                                    BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                                )
                                // File.createTempFile adds its own unique part to the timestamp
                                // prefix, so several images saved in the same millisecond still
                                // get separate files.
                                val file = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                                ImageUtils.save(waterMaskBitmap, file, Bitmap.CompressFormat.JPEG)
                                async {
                                    QiniuHelper.upload(
                                        file.absolutePath,
                                        uploadToken.prefix,
                                        uploadToken.token,
                                        width = it.width,
                                        height = it.height
                                    )
                                }
                            }
                            val idCardReverseUploadDeferred = idCardReverseLocalMedia?.let {
                                val waterMaskBitmap = ImageUtil.createWaterMaskCenter(
                                    BitmapFactory.decodeFile(it.getLocalPath()),
                                    BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                                )
                                val file = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                                ImageUtils.save(waterMaskBitmap, file, Bitmap.CompressFormat.JPEG)
                                async {
                                    QiniuHelper.upload(
                                        file.absolutePath,
                                        uploadToken.prefix,
                                        uploadToken.token,
                                        width = it.width,
                                        height = it.height
                                    )
                                }
                            }
                            // One async upload per certificate, in selection order; all of them
                            // run alongside the ID-card uploads and are awaited only after all are
                            // started.
                            val qualificationCertificateUploadDeferredArray = qualificationCertificateLocalMediaList?.map {
                                val waterMaskBitmap = ImageUtil.createWaterMaskCenter(
                                    BitmapFactory.decodeFile(it.getLocalPath()),
                                    BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                                )
                                val file = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                                ImageUtils.save(waterMaskBitmap, file, Bitmap.CompressFormat.JPEG)
                                async {
                                    QiniuHelper.upload(
                                        file.absolutePath,
                                        uploadToken.prefix,
                                        uploadToken.token,
                                        width = it.width,
                                        height = it.height
                                    )
                                }
                            }
                            // Fall back to the already uploaded ID card images when no new one was picked
                            val idCardFrontUploadUrl = (idCardFrontUploadDeferred?.await() ?: images.getOrNull(0)).orEmpty()
                            val idCardReverseUploadUrl = (idCardReverseUploadDeferred?.await() ?: images.getOrNull(1)).orEmpty()
                            // Rebuilt as front then reverse. Example: a new front uploaded to "f"
                            // with stored "a;b" gives the parts "f" and "b".
                            submitCertification.idCardImage = listOf(
                                idCardFrontUploadUrl,
                                idCardReverseUploadUrl
                            ).getSpliceSemicolon()
                            // Awaiting in list order keeps the joined URLs in the same order the
                            // images were picked; a null list keeps the earlier certificate value.
                            val qualificationCertificateUploadUrlArray = qualificationCertificateUploadDeferredArray?.map { it.await() }
                                ?.getSpliceSemicolon() ?: submitCertification.practitionerCertificate
                            submitCertification.practitionerCertificate = qualificationCertificateUploadUrlArray
                            DoctorPractitionerAuthApi.submitCertification(submitCertification).await()
                            // Sets the status locally instead of reloading, so the following
                            // showLoadSuccess shows the pending-review view.
                            certification.status = Certification.Status.PENDING_REVIEW.intValue
                            showLoadSuccess()
                        }
                    }
                }
            }
            mIvPracticeCategoryCertificationIDCardFront -> {
                PopupViewHelper.showPhotoSelectionPopupView(this, requestCode = ID_CARD_FRONT_REQUEST_CODE, maxSelectNum = 1)
            }
            mIvPracticeCategoryCertificationIDCardReverse -> {
                PopupViewHelper.showPhotoSelectionPopupView(this, requestCode = ID_CARD_REVERSE_REQUEST_CODE, maxSelectNum = 1)
            }
            mFlPracticeCategoryCertificationPracticeCategory -> {
                PopupViewHelper.show(this, mPracticeCategoryPopupView)
            }
        }
    }

    /**
     * Picks the view for the stored status; only the final branch shows the editable form through
     * the base implementation.
     */
    override fun showLoadSuccess() {
        when (Certification.Status.find(certification.status)) {
            Certification.Status.PENDING_REVIEW -> {
                mTvCertification.isGone = true
                showLoadingStatus(GloadingStatus.CERTIFICATION_PENDING_REVIEW.intValue)
            }
            Certification.Status.PASSED -> {
                // The button stays visible here, and its new text routes the next tap to
                // RePracticeCategoryCertificationActivity.
                mTvCertification.text = "重新认证"
                showLoadingStatus(GloadingStatus.PRACTICE_CATEGORY_CERTIFICATION_PASSED.intValue, GloadingPracticeCategoryCertificationPassedView.Data(certification))
            }
            Certification.Status.DID_NOT_PASSED -> {
                mTvCertification.isGone = true
                val text = "执业类别认证未通过\n拒绝原因：${certification.refuseReason}"
                // The retry action resets the status to not-applied and re-runs this method, which
                // falls into the form branch.
                val data = GloadingCertificationDidNotPassedView.Data(text) {
                    certification.status = Certification.Status.NOT_APPLIED.intValue
                    showLoadSuccess()
                }
                showLoadingStatus(GloadingStatus.CERTIFICATION_DID_NOT_PASSED.intValue, data)
            }
            else -> {
                mTvCertification.isVisible = true
                super.showLoadSuccess()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks leave the current selection untouched.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Only the first selected item is used, since the ID-card pickers allow a single
            // image.
            ID_CARD_FRONT_REQUEST_CODE -> getPictureSelectorResult(data).getOrNull(0)?.also {
                idCardFrontLocalMedia = it
                imageLoader.with {
                    url = it.getLocalPath()
                }.into(mIvPracticeCategoryCertificationIDCardFront)
            }
            ID_CARD_REVERSE_REQUEST_CODE -> getPictureSelectorResult(data).getOrNull(0)?.also {
                idCardReverseLocalMedia = it
                imageLoader.with {
                    url = it.getLocalPath()
                }.into(mIvPracticeCategoryCertificationIDCardReverse)
            }
            QUALIFICATION_CERTIFICATE_REQUEST_CODE -> {
                // Replaces the whole list, then refreshes the counter and grid so both match the
                // new picks.
                qualificationCertificateLocalMediaList = getPictureSelectorResult(data)
                tvNumber.text = "${qualificationCertificateLocalMediaList?.size}/9"
                mNgvPracticeCategoryCertificationQualificationCertificate.render(
                    qualificationCertificateLocalMediaList?.nineGridList.orEmpty().toMutableList()
                )
            }
        }
    }
}
