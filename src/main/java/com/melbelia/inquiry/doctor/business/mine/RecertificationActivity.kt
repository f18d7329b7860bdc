/*
 * Lets a doctor revise an existing certification and submit it again. initData copies the passed
 * Certification into a SubmitCertification draft, and getAwaitBlock loads the profile and fills
 * the form. Popups, photo pickers and the nine-grid then edit either the draft or the LocalMedia
 * fields. On submit the inputs are checked in a fixed order, new images are watermarked and
 * uploaded in parallel with one shared token, and their URLs are merged with the old URLs that
 * were kept. The draft is then sent, and a newly drawn signature is uploaded to the profile before
 * the screen closes.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.RegexUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.DoctorCertificationApi
import com.melbelia.inquiry.doctor.api.request.SubmitCertification
import com.melbelia.inquiry.doctor.api.response.Certification
import com.melbelia.inquiry.doctor.util.ImageUtil
import com.melbelia.inquiry.doctor.view.ppw.CertificationCategoryPopupView
import com.melbelia.inquiry.doctor.view.ppw.DepartmentPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launchDialogLoading
import com.pelvatro.base.text.getSpliceSemicolon
import com.pelvatro.base.text.getSpliceTon
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.nineGridList
import com.pelvatro.base.util.getPictureSelectorResult
import com.pelvatro.base.util.save
import com.pelvatro.base.view.isTouchPointInView
import com.pelvatro.base.view.ninegrid.nineGrid
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_recertification.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import java.io.File

/**
 * Shows the certification form; the type parameter is Unit because the screen loads its data in
 * getAwaitBlock.
 */
class RecertificationActivity :
    CoroutineBaseTitleActivity<Unit>() {

    /**
     * The record being revised. It stays null when no extras arrive, and getAwaitBlock and the
     * submit step both read it.
     */
    private var certification: Certification? = null
    /**
     * Draft that is sent on submit. The popups fill its type and department lists directly, and
     * the text fields are copied into it only when submit runs.
     */
    var submitCertification = SubmitCertification()
    /**
     * Set only after the front ID photo is picked; while it is null, submit reuses the first
     * stored ID URL.
     */
    var idCardFrontLocalMedia: LocalMedia? = null
    var idCardReverseLocalMedia: LocalMedia? = null
    /**
     * Mixes two kinds of entries: those built from stored URLs (only path set) and those returned
     * by the picker. The width check on submit tells them apart.
     */
    var qualificationCertificateLocalMediaList: List<LocalMedia>? = null
    /**
     * Created in initView; onDebouchingClick uses it, so initView must run first.
     */
    private lateinit var mDepartmentPopupView: DepartmentPopupView
    private lateinit var mCertificationCategoryPopupView: CertificationCategoryPopupView
    private var submitCertificationJob: Job? = null

    companion object {
        private const val CERTIFICATION = "certification"
        /**
         * Passes the certification as a Parcelable extra, which initData reads back under the same
         * key.
         */
        fun start(certification: Certification) {
            val extras = Bundle()
            extras.putParcelable(CERTIFICATION, certification)
            ActivityUtils.startActivity(extras, RecertificationActivity::class.java)
        }

        /**
         * These codes let onActivityResult tell which picker returned.
         */
        private const val ID_CARD_FRONT_REQUEST_CODE = 3425
        private const val ID_CARD_REVERSE_REQUEST_CODE = 7899
        private const val QUALIFICATION_CERTIFICATE_REQUEST_CODE = 3875
    }


    override fun bindLayout(): Int = R.layout.activity_recertification

    override fun bindTitle(): CharSequence = "专家认证"

    /**
     * Without extras, the draft keeps its defaults and certification stays null.
     */
    override fun initData(extras: Bundle?) {
        extras ?: return
        certification = extras.getParcelable(CERTIFICATION)
        // Only ids go into the draft lists; names are shown separately in the text views.
        submitCertification.id = certification?.id
        submitCertification.certificationTypeList = certification?.certificationTypeList
            ?.map { SubmitCertification.CertificationType(it.id) }
        // Missing strings become empty, so the later empty checks and splitSemicolon get a value
        // instead of null.
        submitCertification.name = certification?.name ?: ""
        submitCertification.idCardNo = certification?.idCardNo ?: ""
        submitCertification.clinicalDepartmentList = certification?.clinicalDepartmentList
            ?.map { SubmitCertification.ClinicalDepartment(it.id) }
        submitCertification.idCardImage = certification?.idCardImage ?: ""
        submitCertification.doctorCertificate = certification?.doctorCertificate ?: ""
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        // The callback sets the draft ids and the label together, so what is shown matches what
        // will be sent.
        mCertificationCategoryPopupView = CertificationCategoryPopupView(
            this,
            this
        ) {
            submitCertification.certificationTypeList =
                it?.map { SubmitCertification.CertificationType(it.id) }
            mTvDoctorCertificationCategory1.text = it?.map { it.name }?.getSpliceTon()
        }
        mDepartmentPopupView = DepartmentPopupView(
            this,
            this
        ) {
            submitCertification.clinicalDepartmentList =
                it?.map { SubmitCertification.ClinicalDepartment(it.id) }
            mTvDoctorCertificationDepartment1.text = it?.map { it.name }?.getSpliceTon()
        }
        // In release mode the grid shows an add slot, which opens a picker limited to 9 and
        // preselects the current list.
        mNgvDoctorCertificationQualificationCertificate1.setReleaseMode(true)
        mNgvDoctorCertificationQualificationCertificate1.setReleaseClick { _, _, _ ->
            PopupViewHelper.showPhotoSelectionPopupView(
                this,
                requestCode = QUALIFICATION_CERTIFICATE_REQUEST_CODE,
                selectionMedia = qualificationCertificateLocalMediaList,
                maxSelectNum = 9
            )
        }
        // Starts empty until getAwaitBlock renders the stored certificates.
        mNgvDoctorCertificationQualificationCertificate1.render(mutableListOf())
        // Index i matches the position in the grid because the grid and the list are built in the
        // same order. The list is copied, so the old reference is left unchanged.
        mNgvDoctorCertificationQualificationCertificate1.setRemoveClick { _, _, i ->
            qualificationCertificateLocalMediaList =
                qualificationCertificateLocalMediaList?.toMutableList()
                    ?.apply {
                        removeAt(i)
                    }
            // Shows the count out of the limit of 9, for example "3/9".
            tvDoctorCertificationQualificationCertificate1.text =
                "${qualificationCertificateLocalMediaList?.size}/9"
        }

        // Every listed view goes to onDebouchingClick, which switches on the view that was tapped.
        applyDebouchingClickListener(
            debouchingClick,
            btnAuthentication,
            mIvDoctorCertificationIDCardFront1,
            mIvDoctorCertificationIDCardReverse1,
            mFlDoctorCertificationCategory1,
            mTvSignatureReset,
            mFlDoctorCertificationDepartment1,
        )
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            // Shows the drawing view again and clears it. Because it is now visible, submit will
            // upload the new signature.
            mTvSignatureReset -> {
                mDvElectronicSignature.visibility = View.VISIBLE
                mIvElectronicSignature.visibility = View.GONE
                mDvElectronicSignature.clearDoodle()
            }
            btnAuthentication -> {
                submitCertificationJob?.cancel()
                submitCertification.id = certification?.id
                // Fields are checked in form order, and the first failure shows a toast and stops
                // before anything is uploaded.
                if (submitCertification.certificationTypeList.isNullOrEmpty()) {
                    showShortToast("请选择认证类别")
                    return
                }
                // Text fields are read only here, so typed values reach the draft only when submit
                // runs.
                submitCertification.name = mEtDoctorCertificationName1.text.toString()
                if (submitCertification.name.isNullOrEmpty()) {
                    showShortToast("请输入姓名")
                    return
                }
                submitCertification.idCardNo = mEtDoctorCertificationIDNumber1.text.toString().trim()
                if (submitCertification.idCardNo.isNullOrEmpty()) {
                    showShortToast("请输入身份证号")
                    return
                }
                // Accepts an exact 18-digit number or a 15-digit number.
                if (!RegexUtils.isIDCard18Exact(submitCertification.idCardNo) &&
                    !RegexUtils.isIDCard15(submitCertification.idCardNo)
                ) {
                    showShortToast("请输入正确的身份证")
                    return
                }
                val idCardUrlList = submitCertification.idCardImage.splitSemicolon
                // Passes if the stored value already holds two URLs, or if both sides were picked
                // again. For example, stored "a;b" passes with no new photos, but a single stored
                // URL needs both photos picked.
                if (idCardUrlList.size != 2 && (idCardFrontLocalMedia == null || idCardReverseLocalMedia == null)) {
                    showShortToast("请上传身份证正反面清晰照")
                    return
                }
                if (submitCertification.clinicalDepartmentList.isNullOrEmpty()) {
                    showShortToast("请选择科室")
                    return
                }
                if (qualificationCertificateLocalMediaList.isNullOrEmpty()) {
                    showShortToast("请上传专家资格证书")
                    return
                }

                // Everything below runs in a coroutine behind a loading dialog; the upload token
                // is fetched once and shared by every upload.
                launchDialogLoading(this) {
                    //上传图片
                    val token = ApiHelper.getUploadToken().await()
                    // Decodes the picked file, centres the watermark on it, writes it as a JPEG
                    // temp file in the cache directory, and starts the upload with async so it
                    // runs alongside the others.
                    val idCardFrontUrl = this@RecertificationActivity.idCardFrontLocalMedia?.let {
                        val resource: Bitmap = BitmapFactory.decodeFile(it.getLocalPath())
                        val watermark: Bitmap =
                            BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                        val result = ImageUtil.createWaterMaskCenter(resource, watermark)
                        val file = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                        ImageUtils.save(result, file, Bitmap.CompressFormat.JPEG)
                        async {
                            QiniuHelper.upload(
                                file.absolutePath,
                                token.prefix,
                                token.token,
                                width = it.width,
                                height = it.height
                            )
                        }
                    }
                    val idCardReverseUrl = this@RecertificationActivity.idCardReverseLocalMedia?.let {
                        val resource: Bitmap = BitmapFactory.decodeFile(it.getLocalPath())
                        val watermark: Bitmap =
                            BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                        val result = ImageUtil.createWaterMaskCenter(resource, watermark)
                        val file = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                        ImageUtils.save(result, file, Bitmap.CompressFormat.JPEG)
                        async {
                            QiniuHelper.upload(
                                file.absolutePath,
                                token.prefix,
                                token.token,
                                width = it.width,
                                height = it.height
                            )
                        }
                    }
                    // Items with a non-zero width came from the picker and are uploaded; entries
                    // built from stored URLs only set path and are skipped here.
                    val qualificationCertificateUrlList = this@RecertificationActivity.qualificationCertificateLocalMediaList
                        ?.filter { it.width != 0 }
                        ?.map {
                            val resource: Bitmap = BitmapFactory.decodeFile(it.getLocalPath())
                            val watermark: Bitmap =
                                BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                            val result = ImageUtil.createWaterMaskCenter(resource, watermark)
                            val file =
                                File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                            ImageUtils.save(result, file, Bitmap.CompressFormat.JPEG)
                            async {
                                QiniuHelper.upload(
                                    file.absolutePath,
                                    token.prefix,
                                    token.token,
                                    width = it.width,
                                    height = it.height
                                )
                            }
                        }
                    // Each side uses the new URL if there is one, then the stored URL at that
                    // index, then "". Picking only a new front gives "newFront;oldReverse".
                    submitCertification.idCardImage = listOf(
                        idCardFrontUrl?.await() ?: idCardUrlList.getOrElse(0) { "" },
                        idCardReverseUrl?.await() ?: idCardUrlList.getOrElse(1) { "" }
                    ).getSpliceSemicolon()
                    // Kept entries hold already-uploaded URLs in path and are reused as they are.
                    val originQualificationCertificateUrlList = this@RecertificationActivity.qualificationCertificateLocalMediaList
                        ?.filter { it.width == 0 }
                        ?.map {
                            it.path
                        }
                    // Waits for the uploads in list order, then appends the kept URLs. New
                    // certificates therefore come before old ones, for example new [C] with kept
                    // [A,B] gives "C;A;B".
                    qualificationCertificateUrlList
                        ?.map {
                            it.await()
                        }
                        ?.toMutableList()
                        ?.apply {
                            originQualificationCertificateUrlList?.let { addAll(it) }
                        }
                        ?.getSpliceSemicolon()
                        ?.let {
                            submitCertification.doctorCertificate = it
                        }
                    // Submitted only after every image URL is known.
                    DoctorCertificationApi.submitCertification(
                        submitCertification
                    ).await()
                    LiveEventBusHelper.postEvent("2042")
                    //上传电子签名图片
                    if (mDvElectronicSignature.visibility == View.VISIBLE) {
                        // A visible drawing view means no saved signature is shown, or the user
                        // pressed reset. The drawing is captured, saved locally, uploaded and
                        // written to the profile.
                        val bitmap = ImageUtils.view2Bitmap(mDvElectronicSignature)
                        // If the view cannot be captured, the certification is already submitted,
                        // so the screen just closes.
                        if (bitmap == null) {
                            finish()
                            return@launchDialogLoading
                        }
                        val localSignaturePictureUrl = bitmap.save()
                        val eSignaturePictureUrl = QiniuHelper.upload(
                            localSignaturePictureUrl,
                            token.prefix,
                            token.token,
                            width = bitmap.width,
                            height = bitmap.height
                        )
                        DoctorApi.updateProfile(
                            electronicSignature = eSignaturePictureUrl
                        ).await()
                    }
                    finish()
                }
            }
            // Each ID side allows one photo; the result comes back through onActivityResult.
            mIvDoctorCertificationIDCardFront1 -> {
                PopupViewHelper.showPhotoSelectionPopupView(
                    this,
                    requestCode = ID_CARD_FRONT_REQUEST_CODE,
                    maxSelectNum = 1
                )
            }
            mIvDoctorCertificationIDCardReverse1 -> {
                PopupViewHelper.showPhotoSelectionPopupView(
                    this,
                    requestCode = ID_CARD_REVERSE_REQUEST_CODE,
                    maxSelectNum = 1
                )
            }
            // The two popups were created in initView, and their callbacks update the draft.
            mFlDoctorCertificationCategory1 -> {
                PopupViewHelper.show(this, mCertificationCategoryPopupView)
            }
            mFlDoctorCertificationDepartment1 -> {
                PopupViewHelper.show(this, mDepartmentPopupView)
            }
        }
    }

    /**
     * Loads the profile and fills the form. Name and ID number come from the profile, while the
     * types, departments, ID photos and certificates come from the passed certification.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val user = DoctorApi.getProfile().await()
        mEtDoctorCertificationName1.setText(user.name)
        mEtDoctorCertificationIDNumber1.setText(user.idCardNo)
        mTvDoctorCertificationCategory1.text =
            certification?.certificationTypeList
                ?.map {
                    it.name
                }
                ?.getSpliceTon()

        val idCardUrlList = certification!!.idCardImage.splitSemicolon
        val idCardFrontUrl = idCardUrlList.getOrNull(0)
        val idCardReverseUrl = idCardUrlList.getOrNull(1)

        imageLoader.with {
            // A missing side loads "", so the placeholder colour is shown instead.
            url = idCardFrontUrl ?: ""
            placeholder = R.color.placeholder
        }.into(mIvDoctorCertificationIDCardFront1)
        imageLoader.with {
            url = idCardReverseUrl ?: ""
            placeholder = R.color.placeholder
        }.into(mIvDoctorCertificationIDCardReverse1)

        mTvDoctorCertificationDepartment1.text =
            certification?.clinicalDepartmentList?.map { it.name }?.getSpliceTon()

        qualificationCertificateLocalMediaList = certification!!.doctorCertificate.splitSemicolon.map {
            // Only path is set, which marks these entries as existing URLs for the width filter on
            // submit.
            LocalMedia().apply {
                path = it
            }
        }
        mNgvDoctorCertificationQualificationCertificate1.render(certification!!.doctorCertificate.splitSemicolon.map { it.nineGrid }.toMutableList())
        tvDoctorCertificationQualificationCertificate1.text =
            "${qualificationCertificateLocalMediaList?.size}/9"
        val electronicSignature = user.electronicSignature
        imageLoader.with {
            // With a saved signature, the image is shown and the drawing view hidden; without one,
            // the drawing view is shown so a signature can be drawn.
            url = electronicSignature
        }.into(mIvElectronicSignature)
        mIvElectronicSignature.isFocusable = false
        mIvElectronicSignature.visibility =
            if (electronicSignature.isNullOrEmpty()) View.GONE else View.VISIBLE
        mDvElectronicSignature.visibility =
            if (mIvElectronicSignature.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers change nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            ID_CARD_FRONT_REQUEST_CODE -> {
                // An empty result returns early, so the previous selection and its preview stay.
                idCardFrontLocalMedia = getPictureSelectorResult(data)?.getOrNull(0) ?: return
                imageLoader.with {
                    url = idCardFrontLocalMedia!!.getLocalPath()
                }.into(mIvDoctorCertificationIDCardFront1)
            }
            ID_CARD_REVERSE_REQUEST_CODE -> {
                idCardReverseLocalMedia = getPictureSelectorResult(data)?.getOrNull(0) ?: return
                imageLoader.with {
                    url = idCardReverseLocalMedia!!.getLocalPath()
                }.into(mIvDoctorCertificationIDCardReverse1)
            }
            QUALIFICATION_CERTIFICATE_REQUEST_CODE -> {
                // The whole list is replaced by the picker result, which started from the current
                // selection passed as selectionMedia.
                qualificationCertificateLocalMediaList = getPictureSelectorResult(data)
                tvDoctorCertificationQualificationCertificate1.text =
                    "${qualificationCertificateLocalMediaList?.size}/9"
                // The grid is rebuilt from the new list so that grid positions match list indexes
                // for removal.
                mNgvDoctorCertificationQualificationCertificate1.render(qualificationCertificateLocalMediaList
                    ?.let { it.nineGridList }
                    ?.toMutableList()
                    ?: mutableListOf())
            }
        }
    }

    /**
     * Runs before any child sees the touch, so the decision is made for every event in a gesture.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (null != ev) {
            // Raw screen coordinates are used because the signature view sits inside its parents
            // and has its own offset.
            val x = ev.rawX.toInt()
            val y = ev.rawY.toInt()
            val isDoodleving = isTouchPointInView(mDvElectronicSignature, x, y)
            // While the finger is on the signature view, its parent is asked not to intercept, so
            // the strokes go to the drawing instead of to an intercepting parent such as a scroll
            // container; outside the view, interception is allowed again.
            mDvElectronicSignature.parent.requestDisallowInterceptTouchEvent(isDoodleving)
        }
        return super.dispatchTouchEvent(ev)
    }

}
