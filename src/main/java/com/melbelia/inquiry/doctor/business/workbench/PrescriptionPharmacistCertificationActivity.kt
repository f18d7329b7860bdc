/*
 * Runs the prescription pharmacist certification screen: it shows the current audit status, or a
 * form when the user can still apply. getAwaitBlock loads the status into certification, and
 * showLoadSuccess maps it to a status view or the form. The ID card and qualification pictures
 * come back from the photo picker in onActivityResult and are stored in fields. The submit click
 * reads those fields, watermarks each image, uploads the copies concurrently with one shared token
 * and sends the collected URLs in an AuditInfo. After a successful submit it sets the status to
 * pending locally and calls showLoadSuccess again.
 */
package com.melbelia.inquiry.doctor.business.workbench

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.PrescriptionPharmacistAuditApi
import com.melbelia.inquiry.doctor.api.request.AuditInfo
import com.melbelia.inquiry.doctor.api.response.Certification
import com.melbelia.inquiry.doctor.util.ImageUtil
import com.melbelia.inquiry.doctor.util.generateCertificationTextView
import com.melbelia.inquiry.doctor.view.gloading.GloadingCertificationDidNotPassedView
import com.melbelia.inquiry.doctor.view.gloading.GloadingPrescriptionPharmacistCertificationPassedView
import com.melbelia.inquiry.doctor.view.gloading.GloadingStatus
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.coroutine.launchDialogLoading
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.text.getSpliceSemicolon
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.nineGridList
import com.pelvatro.base.util.getPictureSelectorResult
import com.pelvatro.base.view.ninegrid.NineGridView
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import java.io.File

/**
 * 处方药师认证页面
 */
class PrescriptionPharmacistCertificationActivity: CoroutineBaseTitleActivity<Unit>() {

    companion object {
        fun start() {
            ActivityUtils.startActivity(PrescriptionPharmacistCertificationActivity::class.java)
        }

        /**
         * Each picker is opened with one of three distinct request codes, and onActivityResult
         * uses that code to decide which field receives the selection.
         */
        private const val ID_CARD_FRONT_REQUEST_CODE = 6749//身份证正面
        private const val ID_CARD_REVERSE_REQUEST_CODE = 909//身份证反面
        private const val QUALIFICATION_CERTIFICATE_REQUEST_CODE = 6158//执业资质
    }

    /**
     * Submit button added to the title bar; showLoadSuccess makes it visible only in the branch
     * that shows the form.
     */
    private lateinit var mTvCertification: TextView
    /**
     * Set only from a picker result, so ID images shown from the profile do not count; the submit
     * check needs a fresh pick for both sides.
     */
    private var idCardFrontLocalMedia: LocalMedia? = null//身份证正面
    private var idCardReverseLocalMedia: LocalMedia? = null//身份证反面
    /**
     * Replaced as a whole by each qualification picker result, and null until the first result
     * arrives.
     */
    private var qualificationCertificateLocalMediaList: List<LocalMedia>? = null//执业资质

    /**
     * Request object reused across submits; name, idCardNo and idCardImage are overwritten each
     * time, while certificate is written only when the qualification list maps to a result.
     */
    private var auditPharmacist = AuditInfo()
    /**
     * Replaced by getAwaitBlock and then changed locally, on submit or on retry, so
     * showLoadSuccess can redraw without a reload.
     */
    private var certification = Certification()

    override fun bindLayout() = R.layout.activity_prescription_pharmacist

    override fun bindTitle() = "处方药师认证"

    override fun initData(extras: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        // Stays hidden until showLoadSuccess decides whether the form applies.
        mTvCertification = generateCertificationTextView
        mTvCertification.visibility = View.GONE
        mLlTitleRight.addView(mTvCertification)
        //执业资质
        findViewById<NineGridView>(R.id.mNgvPrescriptionPharmacistCertificationQualificationCertificate).run {
            setReleaseMode(true)
            // The add slot opens the picker with the current list passed as selectionMedia and a
            // limit of 9.
            setReleaseClick { _,_,_ ->
                PopupViewHelper.showPhotoSelectionPopupView(
                    activity = this@PrescriptionPharmacistCertificationActivity,
                    requestCode = QUALIFICATION_CERTIFICATE_REQUEST_CODE,
                    selectionMedia = qualificationCertificateLocalMediaList,
                    maxSelectNum = 9
                )
            }
            render(arrayListOf())
        }

        launch {
            DoctorApi.getProfile().await().run {
                Log.e("个人信息", toString())
                findViewById<EditText>(R.id.mEtPrescriptionPharmacistCertificationName).setText(name)
                findViewById<EditText>(R.id.mEtPrescriptionPharmacistCertificationIDNumber).setText(idCardNo)
                // idCardImage holds the front then the reverse, separated by semicolons; a missing
                // part becomes an empty url and only the placeholder shows, e.g. "a" gives front
                // "a" and reverse "". These images are for display only and leave the LocalMedia
                // fields null.
                val split = idCardImage.splitSemicolon
                val idCardFront = split.getOrNull(0) ?: ""
                val idCardReverse = split.getOrNull(1) ?: ""
                imageLoader.with {
                    url = idCardFront
                    placeholder = R.color.placeholder
                }.into(findViewById<ImageView>(R.id.mIvPrescriptionPharmacistCertificationIDCardFront))
                imageLoader.with {
                    url = idCardReverse
                    placeholder = R.color.placeholder
                }.into(findViewById<ImageView>(R.id.mIvPrescriptionPharmacistCertificationIDCardReverse))
            }
        }
        // Debounced clicks on these three views arrive in onDebouchingClick.
        debouchingClick.applyDebouchingClickListener(
            mTvCertification,
            findViewById<ImageView>(R.id.mIvPrescriptionPharmacistCertificationIDCardFront),
            findViewById<ImageView>(R.id.mIvPrescriptionPharmacistCertificationIDCardReverse)
        )
    }

    override fun onDebouchingClick(view: View) {
        when(view) {
            mTvCertification -> {
                // The previous submit job is cancelled before validation runs, so a click that
                // fails a check still stops an earlier upload in progress.
                auditPharmacistJob?.cancel()
                auditPharmacist.name = findViewById<EditText>(R.id.mEtPrescriptionPharmacistCertificationName).text.toString()
                if (auditPharmacist.name.isEmpty()) {
                    showShortToast("请输入姓名")
                    return
                }
                auditPharmacist.idCardNo = findViewById<EditText>(R.id.mEtPrescriptionPharmacistCertificationIDNumber).text.toString()
                if (auditPharmacist.idCardNo.isEmpty()) {
                    showShortToast("请输入身份证号")
                    return
                }
                // Only local picker selections pass this check.
                if (idCardFrontLocalMedia == null || idCardReverseLocalMedia == null) {
                    showShortToast("请上传身份证正反面清晰照")
                    return
                }
                if (qualificationCertificateLocalMediaList.isNullOrEmpty()) {
                    showShortToast("请上传执药资质")
                    return
                }
                // One upload token is fetched and shared by every upload below. Decoding,
                // watermarking and saving run one image at a time in this coroutine; only the
                // uploads run concurrently.
                auditPharmacistJob = launchDialogLoading(this) {
                    val token = ApiHelper.getUploadToken().await()

                    //加水印之后从新更新到七牛
                    val idCardFrontDeferred = idCardFrontLocalMedia?.let {
                        // Draws the ic_water drawable centred on the decoded local image.
                        val bitmap = ImageUtil.createWaterMaskCenter(
                            BitmapFactory.decodeFile(it.getLocalPath()),
                            BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                        )
                        // createTempFile adds its own unique part to the millisecond prefix, so
                        // files made in the same millisecond do not collide.
                        val idCardFrontFile = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                        ImageUtils.save(bitmap, idCardFrontFile, Bitmap.CompressFormat.JPEG)
                        // The finally block deletes the temp copy whether the upload succeeds or
                        // throws; width and height come from the picked media, not from the saved
                        // bitmap.
                        async { try { QiniuHelper.upload(idCardFrontFile.absolutePath, token.prefix, token.token, width = it.width, height = it.height) } finally { idCardFrontFile.delete() } }
                    }

                    val idCardReverseDeferred = idCardReverseLocalMedia?.let {
                        val bitmap = ImageUtil.createWaterMaskCenter(
                            BitmapFactory.decodeFile(it.getLocalPath()),
                            BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                        )
                        val idCardReverseFile = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                        ImageUtils.save(bitmap, idCardReverseFile, Bitmap.CompressFormat.JPEG)
                        async { try { QiniuHelper.upload(idCardReverseFile.absolutePath, token.prefix, token.token, width = it.width, height = it.height) } finally { idCardReverseFile.delete() } }
                    }


                    // Produces one Deferred per qualification image, in selection order.
                    val qualificationCertificateDeferred = qualificationCertificateLocalMediaList?.map {
                        val bitmap = ImageUtil.createWaterMaskCenter(
                            BitmapFactory.decodeFile(it.getLocalPath()),
                            BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                        )
                        val qualificationCertificateFile = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                        ImageUtils.save(bitmap, qualificationCertificateFile, Bitmap.CompressFormat.JPEG)
                        async { try { QiniuHelper.upload(qualificationCertificateFile.absolutePath, token.prefix, token.token, width = it.width, height = it.height) } finally { qualificationCertificateFile.delete() } }
                    }


                    // Both sides passed validation, so the order is front then reverse, the same
                    // order initView reads back as index 0 and 1.
                    auditPharmacist.idCardImage = listOfNotNull(
                        idCardFrontDeferred?.await(),
                        idCardReverseDeferred?.await()
                    ).getSpliceSemicolon()

                    // Awaiting in list order keeps the URLs in selection order; if any upload
                    // throws, await rethrows and the audit request below is never sent.
                    qualificationCertificateDeferred?.map {
                        it.await()
                    }?.getSpliceSemicolon()?.run {
                        auditPharmacist.certificate = this
                    }
                    // The status is set to pending only after the audit call returns, and the page
                    // then switches to the pending view without a fetch.
                    PrescriptionPharmacistAuditApi.auditPharmacist(auditPharmacist).await()
                    certification.auditStatus = Certification.Status.PENDING_REVIEW.intValue
                    showLoadSuccess()
                }
            }

            //点击身份证正面
            findViewById<ImageView>(R.id.mIvPrescriptionPharmacistCertificationIDCardFront) -> {
                PopupViewHelper.showPhotoSelectionPopupView(
                    activity = this@PrescriptionPharmacistCertificationActivity,
                    requestCode = ID_CARD_FRONT_REQUEST_CODE,
                    selectionMedia = listOfNotNull(idCardFrontLocalMedia),
                    maxSelectNum = 1
                )
            }

            //点击身份证反面
            findViewById<ImageView>(R.id.mIvPrescriptionPharmacistCertificationIDCardReverse) -> {
                PopupViewHelper.showPhotoSelectionPopupView(
                    activity = this@PrescriptionPharmacistCertificationActivity,
                    requestCode = ID_CARD_REVERSE_REQUEST_CODE,
                    selectionMedia = listOfNotNull(idCardReverseLocalMedia),
                    maxSelectNum = 1
                )
            }//点击身份证反面

            else -> {}
        }
    }

    override fun showLoadSuccess() {
        // Maps the audit status to a view: pending, passed and rejected each show a status view
        // with the button hidden. Every other result of find, including NOT_APPLIED, shows the
        // form with the button.
        when(Certification.Status.find(certification.auditStatus)) {
            Certification.Status.PENDING_REVIEW -> {
                mTvCertification.visibility = View.GONE
                showLoadingStatus(GloadingStatus.CERTIFICATION_PENDING_REVIEW.intValue)
            }
            Certification.Status.PASSED -> {
                mTvCertification.visibility = View.GONE
                showLoadingStatus(GloadingStatus.PRESCRIPTION_PHARMACIST_CERTIFICATION_PASSED.intValue, GloadingPrescriptionPharmacistCertificationPassedView.Data(certification))
            }
            Certification.Status.DID_NOT_PASSED -> {
                mTvCertification.visibility = View.GONE
                showLoadingStatus(
                    status = GloadingStatus.CERTIFICATION_DID_NOT_PASSED.intValue,
                    data = GloadingCertificationDidNotPassedView.Data(reason = "处方药师认证未通过\n拒绝原因：${certification.refuseReason}") {
                        // The retry callback resets the status to NOT_APPLIED and calls this
                        // method again, which falls into the else branch and reopens the form.
                        certification.auditStatus = Certification.Status.NOT_APPLIED.intValue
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

    /**
     * Stores the fetched audit status in certification, where showLoadSuccess reads it.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            certification = PrescriptionPharmacistAuditApi.getAuditStatus().await()
        }

    /**
     * Holds the running submit so the next submit click can cancel it.
     */
    private var auditPharmacistJob: Job? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns without changes, so the earlier selection stays.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {

            ID_CARD_FRONT_REQUEST_CODE -> {//身份证正面

                // Only the first picked item is used; an empty result leaves the previous front
                // image in place.
                getPictureSelectorResult(data).getOrNull(0)?.let {
                    idCardFrontLocalMedia = it
                    imageLoader.with {
                        url = it.getLocalPath()
                    }.into(findViewById<ImageView>(R.id.mIvPrescriptionPharmacistCertificationIDCardFront))
                }//let

            }//身份证正面

            ID_CARD_REVERSE_REQUEST_CODE -> {//身份证反面

                // Same rule as the front side: only the first item is used, and an empty result
                // keeps the old selection.
                getPictureSelectorResult(data).getOrNull(0)?.let {
                    idCardReverseLocalMedia = it
                    imageLoader.with {
                        url = it.getLocalPath()
                    }.into(findViewById<ImageView>(R.id.mIvPrescriptionPharmacistCertificationIDCardReverse))
                }//let

            }//身份证反面

            QUALIFICATION_CERTIFICATE_REQUEST_CODE -> {//执业资质
                // The list is replaced even by an empty result, which clears the grid and fails
                // the next submit check.
                qualificationCertificateLocalMediaList = getPictureSelectorResult(data)
                findViewById<NineGridView>(R.id.mNgvPrescriptionPharmacistCertificationQualificationCertificate).render(
                    qualificationCertificateLocalMediaList?.nineGridList?.toMutableList() ?: arrayListOf()
                )
                // Calls getPictureSelectorResult again to count the picks; for example, 3 picks
                // show "3/9".
                findViewById<TextView>(R.id.tvPhotoSize).setText(getPictureSelectorResult(data).size.toString() + "/9")
            }
        }//when
    }//onActivityResult
}//class
