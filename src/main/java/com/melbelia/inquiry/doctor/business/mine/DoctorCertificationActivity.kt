/*
 * Runs the expert certification screen for a doctor: it loads the current certification record and
 * profile, then shows either a status view or an editable form. The form collects category and
 * department picks from two popups, name and ID number, ID card front and reverse photos, up to
 * nine certificate photos and a hand-drawn signature, all gathered into one shared
 * SubmitCertification. On submit, getAwaitBlock's prefilled values and the local picks are
 * validated in order. New photos are watermarked, uploaded concurrently, merged with stored URLs
 * and sent. The status is then set locally to pending review, and showLoadSuccess redraws the
 * screen from that status.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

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
import com.melbelia.inquiry.doctor.util.generateCertificationTextView
import com.melbelia.inquiry.doctor.view.gloading.GloadingCertificationDidNotPassedView
import com.melbelia.inquiry.doctor.view.gloading.GloadingDoctorCertificationPassedView
import com.melbelia.inquiry.doctor.view.gloading.GloadingStatus
import com.melbelia.inquiry.doctor.view.ppw.CertificationCategoryPopupView
import com.melbelia.inquiry.doctor.view.ppw.DepartmentPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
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
import com.pelvatro.base.util.save
import com.pelvatro.base.view.isTouchPointInView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.entity.LocalMedia

import java.io.File

import kotlinx.android.synthetic.main.activity_doctor_certification.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

class DoctorCertificationActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * Title-bar text view that acts as the submit button, and becomes the "重新认证" entry once the
     * certification has passed.
     */
    private lateinit var mTvCertification: TextView
    private lateinit var mCertificationCategoryPopupView: CertificationCategoryPopupView

    private lateinit var mDepartmentPopupView: DepartmentPopupView
    /**
     * Newly picked ID card photos; null means nothing new was picked, so submission falls back to
     * the matching stored URL from the profile.
     */
    private var idCardFrontLocalMedia: LocalMedia? = null
    private var idCardReverseLocalMedia: LocalMedia? = null
    /**
     * Certificate photos from the picker, at most nine; replaced as a whole by each picker result
     * and shortened by the grid's remove click.
     */
    private var qualificationCertificateLocalMediaList: List<LocalMedia>? = null

    override fun bindTitle(): CharSequence? {
        return "专家认证"
    }

    /**
     * Never assigned in this class, so the cancel on submit only acts if something else sets it.
     */
    private var submitCertificationJob: Job? = null
    /**
     * Collects the user's choices across popups, fields and the profile load, and is reused by
     * every submit attempt.
     */
    private var submitCertification = SubmitCertification()
    private var certification = Certification()//初始化个空的情况下 避免空指针

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)

        mTvCertification = generateCertificationTextView
        mLlTitleRight.addView(mTvCertification)

        // The confirm callback overwrites the type list with just the chosen ids and shows the
        // chosen names; a null selection clears both the list and the label.
        mCertificationCategoryPopupView =
            CertificationCategoryPopupView(this, this, confirmBlock = { categoryList ->
                submitCertification.certificationTypeList = categoryList?.map {
                    SubmitCertification.CertificationType(it.id)
                }

                mTvDoctorCertificationCategory.text =
                    categoryList?.map { it.name }?.getSpliceTon()
            })

        // Works like the category popup, but fills the clinical department list and label instead.
        mDepartmentPopupView = DepartmentPopupView(
            this,
            this,
            confirmBlock = { departmentInfoList ->
                submitCertification.clinicalDepartmentList = departmentInfoList?.map {
                    SubmitCertification.ClinicalDepartment(it.id)
                }

                mTvDoctorCertificationDepartment.text =
                    departmentInfoList?.map { it.name }?.getSpliceTon()
            })

        // In release mode the grid offers an add cell that opens the picker, preselecting the
        // current list with a limit of nine. Removing a photo edits a copy of the list and
        // refreshes the "n/9" counter.
        mNgvDoctorCertificationQualificationCertificate.apply {
            setReleaseMode(true)
            setReleaseClick { _, _, _ ->
                PopupViewHelper.showPhotoSelectionPopupView(
                    this@DoctorCertificationActivity,
                    null,
                    QUALIFICATION_CERTIFICATE_REQUEST_CODE,
                    qualificationCertificateLocalMediaList,
                    9
                )
            }
            render(ArrayList())
            setRemoveClick { _, _, position ->
                qualificationCertificateLocalMediaList =
                    qualificationCertificateLocalMediaList?.toMutableList()?.apply {
                        removeAt(position)
                    }
                tvDoctorCertificationQualificationCertificate.text =
                    "${qualificationCertificateLocalMediaList?.size}/9"
            }
        }

        // Every clickable view is routed through the debouncing listener to onDebouchingClick, so
        // rapid repeat taps do not start duplicate pickers or submissions.
        applyDebouchingClickListener(
            debouchingClick,
            mTvCertification,
            mTvSignatureRese,
            mIvDoctorCertificationIDCardFront,
            mIvDoctorCertificationIDCardReverse,
            mFlDoctorCertificationCategory,
            mFlDoctorCertificationDepartment
        )
    }

    /**
     * Any event posted on key "2042" triggers againDoBusiness while this activity's lifecycle is
     * active.
     */
    override fun initEventBus() {
        LiveEventBus.get("2042", Any::class.java)
            .observe(this, Observer {
                //重新开始整个流程
                againDoBusiness()
            })
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            // The reset button brings back an empty drawing pad and hides the saved signature
            // image, so the next submit uploads a new signature.
            mTvSignatureRese -> {
                mDvElectronicSignatur.visibility = View.VISIBLE
                mIvElectronicSignatur.visibility = View.GONE
                mDvElectronicSignatur.clearDoodle()
            }
            mTvCertification -> {
                // After a pass, the same button opens RecertificationActivity with the loaded
                // record instead of submitting.
                if (mTvCertification.text == "重新认证") {
                    RecertificationActivity.start(certification)
                    return
                }

                submitCertificationJob?.cancel()

                // Checks run in a fixed order and stop at the first failure with a toast, so only
                // one problem is reported per tap.
                if (submitCertification.certificationTypeList.isNullOrEmpty()) {
                    this.showShortToast("请选择认证类别")
                    return
                }

                submitCertification.name =
                    mEtDoctorCertificationName.text.toString()

                if (submitCertification.name.isNullOrEmpty()) {
                    this.showShortToast("请输入姓名")
                    return
                }

                submitCertification.idCardNo =
                    mEtDoctorCertificationIDNumber.text.toString().trim()

                if (submitCertification.idCardNo.isNullOrEmpty()) {
                    this.showShortToast("请输入身份证号")
                    return
                }

                // Uses the blankj RegexUtils checks, so a number passes if it is an exact 18-digit
                // ID or matches the 15-digit format.
                if (!RegexUtils.isIDCard18Exact(submitCertification.idCardNo) && !RegexUtils.isIDCard15(
                        submitCertification.idCardNo
                    )
                ) {
                    this.showShortToast("请输入正确的身份证")
                    return
                }


                // Captured before the coroutine starts, so validation and the later URL fallback
                // both read the same stored front/reverse pair.
                val splitSemicolon = submitCertification.idCardImage.splitSemicolon
                // The check passes if the stored value has exactly two parts or if both sides were
                // picked locally. For example, a stored "a;b" with only a new front photo passes,
                // and the reverse later falls back to "b".
                if (splitSemicolon.size != 2 && (idCardFrontLocalMedia == null || idCardReverseLocalMedia == null)) {
                    this.showShortToast("请上传身份证正反面清晰照")
                    return
                }

                if (submitCertification.clinicalDepartmentList.isNullOrEmpty()) {
                    this.showShortToast("请选择科室")
                    return
                }

                if (qualificationCertificateLocalMediaList.isNullOrEmpty()) {
                    this.showShortToast("请上传专家资格证书")
                    return
                }

                // Validation is done at this point. The block fetches one upload token that every
                // upload below shares, then submits the certification and, if the pad is visible,
                // the signature.
                launchDialogLoading(this) {

                    val token = ApiHelper.getUploadToken().await()

                    //通过异步处理图片
                    val idCardFrontDeferred = idCardFrontLocalMedia?.let {
                        val toBitmap = ImageUtil.createWaterMaskCenter(
                            BitmapFactory.decodeFile(it.getLocalPath()),
                            BitmapFactory.decodeResource(
                                resources, R.drawable.ic_water
                            )
                        )//添加水印


                        // createTempFile adds its own unique part to the millisecond prefix, so
                        // several images saved within the same millisecond still get distinct
                        // files in cacheDir.
                        var tempFile = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)

                        ImageUtils.save(toBitmap,tempFile, Bitmap.CompressFormat.JPEG)

                        async {
                            QiniuHelper.upload(
                                tempFile.absolutePath,
                                token.prefix,
                                token.token,
                                width = it.width,
                                height = it.height
                            )
                        }

                    }

                    // Same path as the front photo, kept as its own deferred so it fills the
                    // second slot of the ID card field.
                    val idCardReverseDeferred = idCardReverseLocalMedia?.let {
                        val toBitmap = ImageUtil.createWaterMaskCenter(
                            BitmapFactory.decodeFile(it.getLocalPath()),
                            BitmapFactory.decodeResource(
                                resources, R.drawable.ic_water
                            )
                        )//添加水印


                        var tempFile = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)

                        ImageUtils.save(toBitmap,tempFile, Bitmap.CompressFormat.JPEG)

                        async {
                            QiniuHelper.upload(
                                tempFile.absolutePath,
                                token.prefix,
                                token.token,
                                width = it.width,
                                height = it.height
                            )
                        }

                    }

                    // Gives one deferred per certificate photo, in list order, so the awaited URLs
                    // keep the user's ordering.
                    val qualificationCertificateDeferredList =
                        qualificationCertificateLocalMediaList?.map {
                            val toBitmap = ImageUtil.createWaterMaskCenter(
                                BitmapFactory.decodeFile(it.getLocalPath()),
                                BitmapFactory.decodeResource(
                                    resources, R.drawable.ic_water
                                )
                            )//添加水印


                            var tempFile = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)

                            ImageUtils.save(toBitmap,tempFile, Bitmap.CompressFormat.JPEG)


                            async {
                                QiniuHelper.upload(
                                    tempFile.absolutePath,
                                    token.prefix,
                                    token.token,
                                    width = it.width,
                                    height = it.height
                                )
                            }
                        }


                    // Each slot takes the new upload first, then the stored part at the same
                    // index, then an empty string. The list therefore always holds front then
                    // reverse, matching the indexes getAwaitBlock reads back.
                    submitCertification.idCardImage = listOfNotNull(
                        idCardFrontDeferred?.await()
                            ?: splitSemicolon.getOrNull(0) ?: "",
                        idCardReverseDeferred?.await()
                            ?: splitSemicolon.getOrNull(1) ?: ""
                    ).getSpliceSemicolon()

                    // Awaiting in order returns the URLs in the picked order. The certificate
                    // field is only overwritten when the joined result is non-null.
                    qualificationCertificateDeferredList?.let {
                        val await = qualificationCertificateDeferredList.map {
                            it.await()
                        }.getSpliceSemicolon()

                        await?.let {
                            submitCertification.doctorCertificate = await
                        }


                    }

                    //提交认证
                    DoctorCertificationApi.submitCertification(
                        submitCertification
                    ).await()

                    //处理电子签名
                    // The signature is uploaded and saved to the profile only after the
                    // certification request's await has returned, and only while the pad is
                    // shown: a saved signature shown instead is kept.
                    if (mDvElectronicSignatur.visibility == View.VISIBLE) {
                        // Captures whatever is drawn on the pad as a bitmap, which is saved to a
                        // file, uploaded with the shared token and then written to the profile.
                        val bitmap = ImageUtils.view2Bitmap(mDvElectronicSignatur)
                        QiniuHelper.upload(
                            bitmap.save(),
                            token.prefix,
                            token.token,
                            width = bitmap.width,
                            height = bitmap.height
                        ).let { electronicSignature ->
                            DoctorApi.updateProfile(
                                electronicSignature = electronicSignature
                            ).await()
                        }
                    }

                    // The status is set locally instead of being reloaded, so showLoadSuccess
                    // switches straight to the pending-review view.
                    certification.status = Certification.Status.PENDING_REVIEW.intValue
                    showLoadSuccess()
                }
            }
            mIvDoctorCertificationIDCardFront -> {
                // Only one photo can be picked, and no current selection is passed in; the result
                // returns through onActivityResult under this side's request code.
                PopupViewHelper.showPhotoSelectionPopupView(
                    this,
                    null,
                    ID_CARD_FRONT_REQUEST_CODE,
                    null,
                    1
                )
            }
            mIvDoctorCertificationIDCardReverse -> {
                PopupViewHelper.showPhotoSelectionPopupView(
                    this,
                    null,
                    ID_CARD_REVERSE_REQUEST_CODE,
                    null,
                    1
                )
            }
            // Both popups are built once in initView and reused, so they keep their own state
            // between openings.
            mFlDoctorCertificationCategory -> {
                PopupViewHelper.show(this, mCertificationCategoryPopupView)
            }
            mFlDoctorCertificationDepartment -> {
                PopupViewHelper.show(this, mDepartmentPopupView)
            }
        }
    }

    /**
     * Loads the certification record first, then the profile, one after the other. The profile's
     * signature is copied into the record so that the pass view and recertification both receive
     * it.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit {

        return {
            certification = DoctorCertificationApi.certificationInfo.await()

            DoctorApi.getProfile().await().also {
                certification.electronicSignature = it.electronicSignature
                mEtDoctorCertificationName.setText(it.name)
                mEtDoctorCertificationIDNumber.setText(it.idCardNo)

                // The stored ID card value is kept on the submission, which lets the form pass
                // validation without new ID photos; index 0 is shown as the front and index 1 as
                // the reverse.
                submitCertification.idCardImage = it.idCardImage
                val splitSemicolon = it.idCardImage.splitSemicolon
                imageLoader.with {
                    url = splitSemicolon.getOrNull(0) ?: ""
                    placeholder = R.color.placeholder
                }.into(mIvDoctorCertificationIDCardFront)
                imageLoader.with {
                    url = splitSemicolon.getOrNull(1) ?: ""
                    placeholder = R.color.placeholder
                }.into(mIvDoctorCertificationIDCardReverse)

                imageLoader.with {
                    url = it.electronicSignature
                }.into(mIvElectronicSignatur)

                mIvElectronicSignatur.isFocusable = false
                // Only one of the two is visible at a time: a stored signature is shown as an
                // image and the pad is hidden, and with no stored signature the empty pad is shown
                // instead.
                mIvElectronicSignatur.visibility =
                    if (it.electronicSignature.isNullOrEmpty()) View.GONE else View.VISIBLE



                mDvElectronicSignatur.visibility =
                    if (mIvElectronicSignatur.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * Chooses the screen from the record's status. Any status that find does not map to these
     * three cases shows the editable form with the submit button.
     */
    override fun showLoadSuccess() {
        when (Certification.Status.find(certification.status)) {
            Certification.Status.PENDING_REVIEW -> {
                mTvCertification.visibility = View.GONE
                showLoadingStatus(GloadingStatus.CERTIFICATION_PENDING_REVIEW.intValue)
            }
            Certification.Status.PASSED -> {
                mTvCertification.text = "重新认证"
                showLoadingStatus(
                    GloadingStatus.DOCTOR_CERTIFICATION_PASSED.intValue,
                    GloadingDoctorCertificationPassedView.Data(certification)
                )
            }
            // The refusal view's action sets the status to NOT_APPLIED and calls this method
            // again. That lands in the else branch, so the form reappears with the loaded data
            // still filled in.
            Certification.Status.DID_NOT_PASSED -> {
                mTvCertification.visibility = View.GONE
                showLoadingStatus(
                    GloadingStatus.CERTIFICATION_DID_NOT_PASSED.intValue,
                    GloadingCertificationDidNotPassedView.Data(
                        "专家认证未通过\n拒绝原因：${certification.refuseReason}"
                    ) {
                        certification.status = Certification.Status.NOT_APPLIED.intValue
                        showLoadSuccess()
                    }
                )
            }
            else -> {
                mTvCertification.visibility = View.VISIBLE
                super.showLoadSuccess()
            }
        }
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored, so earlier selections stay in place.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            QUALIFICATION_CERTIFICATE_REQUEST_CODE -> {
                // The whole list is replaced, because the picker was opened with the current list
                // preselected. The counter and grid are then rebuilt from the new list.
                qualificationCertificateLocalMediaList = getPictureSelectorResult(data)

                tvDoctorCertificationQualificationCertificate.text =
                    "${qualificationCertificateLocalMediaList?.size}/9"

                mNgvDoctorCertificationQualificationCertificate.render(
                    qualificationCertificateLocalMediaList?.nineGridList
                        ?.toMutableList() ?: ArrayList()
                )
            }
            ID_CARD_FRONT_REQUEST_CODE -> {
                // Only the first returned item is used; with no item, the previous pick and
                // preview stay unchanged.
                val localMedia = getPictureSelectorResult(data).getOrNull(0)
                localMedia?.let {
                    idCardFrontLocalMedia = localMedia
                    imageLoader.with {
                        url = it.getLocalPath()
                    }.into(mIvDoctorCertificationIDCardFront)
                }
            }
            // Mirrors the front case for the reverse photo's field and preview.
            ID_CARD_REVERSE_REQUEST_CODE -> {
                val localMedia =
                    getPictureSelectorResult(data).getOrNull(0)
                localMedia?.let {
                    idCardReverseLocalMedia = localMedia
                    imageLoader.with {
                        url = it.getLocalPath()
                    }.into(mIvDoctorCertificationIDCardReverse)
                }
            }
        }
    }

    /**
     * Before each touch is dispatched, the signature pad's parent is told to stop intercepting
     * when the raw point lies inside the pad, so the parent does not take over drawing strokes.
     * Touches outside the pad allow interception again.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.apply {
            val x = ev.rawX.toInt()
            val y = ev.rawY.toInt()
            val isTouch = isTouchPointInView(mDvElectronicSignatur, x, y)
            mDvElectronicSignatur.parent.requestDisallowInterceptTouchEvent(
                isTouch
            )
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {

        /**
         * These values only need to differ from each other so that onActivityResult can route each
         * picker result to the right field.
         */
        private const val ID_CARD_FRONT_REQUEST_CODE = 3425
        private const val ID_CARD_REVERSE_REQUEST_CODE = 7899
        private const val QUALIFICATION_CERTIFICATE_REQUEST_CODE = 3875

        /**
         * Starts the screen with no extras; all of its data comes from getAwaitBlock.
         */
        fun start() {
            ActivityUtils.startActivity(
                DoctorCertificationActivity::class.java
            )
        }
    }

    override fun bindLayout() = R.layout.activity_doctor_certification
}
