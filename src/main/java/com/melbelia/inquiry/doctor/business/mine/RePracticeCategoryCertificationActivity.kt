/*
 * Lets a doctor edit and resubmit a practice category certification: name, ID number, front and
 * reverse ID card photos, practice categories and qualification certificate images. getAwaitBlock
 * loads the profile and the current certification into the views and into submitCertification. A
 * submit with no new picks therefore reuses the stored image urls. Picked photos arrive through
 * onActivityResult, keyed by the three request codes, and are held as LocalMedia fields. Tapping
 * the certification button validates the inputs, watermarks and uploads each new image
 * concurrently with one upload token, merges the results with the kept urls, submits, posts an
 * event and closes the screen.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.DoctorPractitionerAuthApi
import com.melbelia.inquiry.doctor.api.request.SubmitCertification
import com.melbelia.inquiry.doctor.api.response.Certification
import com.melbelia.inquiry.doctor.util.ImageUtil
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.melbelia.inquiry.doctor.view.ppw.PracticeCategoryPopupView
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
import com.pelvatro.base.view.ninegrid.NineGridView
import com.pelvatro.base.view.ninegrid.nineGrid
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import java.io.File

/**
 * 执业类别重新认证
 */
class RePracticeCategoryCertificationActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * Each photo picker passes its own request code so its result lands in the matching branch of
     * onActivityResult.
     */
    companion object {
        /**
         * Starts without extras; initData ignores extras and all state is fetched from the server
         * in getAwaitBlock.
         */
        fun start() = ActivityUtils.startActivity(RePracticeCategoryCertificationActivity::class.java)

        private const val ID_CARD_FRONT_REQUEST_CODE = 5162

        private const val ID_CARD_REVERSE_REQUEST_CODE = 9345

        private const val QUALIFICATION_CERTIFICATE_REQUEST_CODE = 1130
    }

    /**
     * Set only from a picker result; while it is null, the submit keeps the front url already
     * stored in submitCertification.idCardImage.
     */
    private var idCardFrontLocalMedia: LocalMedia? = null

    private var idCardReverseLocalMedia: LocalMedia? = null

    /**
     * Holds two kinds of entries: remote certificates loaded in getAwaitBlock as LocalMedia with
     * only path set (width stays 0), and newly picked images with a nonzero width. The submit
     * branch tells them apart by width.
     */
    private var qualificationCertificateLocalMediaList: List<LocalMedia>? = null

    /**
     * Assigned in initView, before any click can reach the show call in onDebouchingClick.
     */
    private lateinit var mPracticeCategoryPopupView: PracticeCategoryPopupView

    /**
     * Kept so a repeated tap on the certification button cancels a submit that is still running.
     */
    private var submitCertificationJob: Job? = null

    /**
     * Last certification fetched from the server; it is read only while getAwaitBlock fills the
     * views.
     */
    private var certification = Certification()

    /**
     * Request body built up over the screen's life: seeded from the server certification, updated
     * by the category popup callback, and completed in the submit branch just before it is sent.
     */
    private var submitCertification = SubmitCertification()

    override fun bindTitle(): CharSequence = "执业类别重新认证"

    override fun bindLayout(): Int = R.layout.activity_practice_category_certification

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)

        findViewById<Button>(R.id.btnCertification).visibility = View.VISIBLE

        // The callback receives the chosen categories or null; on null, both the request list and
        // the label become null, which the submit check then rejects as empty.
        mPracticeCategoryPopupView = PracticeCategoryPopupView(this, this) {
            submitCertification.practitionerTypeList = it?.map {
                SubmitCertification.PractitionerType(it.id)
            }
            findViewById<TextView>(R.id.mTvPracticeCategoryCertificationPracticeCategory).text =
                    it?.map { it.name }?.getSpliceTon()
        }

        findViewById<NineGridView>(R.id.mNgvPracticeCategoryCertificationQualificationCertificate).run {
            // Release mode gives the grid an add slot; its click opens the photo picker with the
            // qualification request code and no maxSelectNum.
            setReleaseMode(true)

            setReleaseClick { _, _, _ ->
                PopupViewHelper.showPhotoSelectionPopupView(
                    this@RePracticeCategoryCertificationActivity,
                    requestCode = QUALIFICATION_CERTIFICATE_REQUEST_CODE
                )
            }

            // Starts empty; getAwaitBlock or a picker result replaces the content later.
            render(mutableListOf())

            // removeIndex is applied to qualificationCertificateLocalMediaList directly, so grid
            // order and list order must match; both are built from the same source in
            // getAwaitBlock and onActivityResult. The list is copied first because the stored list
            // is read-only.
            setRemoveClick { _, _, removeIndex ->

                qualificationCertificateLocalMediaList =
                    qualificationCertificateLocalMediaList?.toMutableList()?.apply {
                        removeAt(removeIndex)
                    }

                // Example: removing one of 3 entries shows "2/9".
                findViewById<TextView>(R.id.tvNumber).text = "${qualificationCertificateLocalMediaList?.size}/9"
            }
        }

        // All four views route to onDebouchingClick, which identifies the clicked view by looking
        // it up by id.
        applyDebouchingClickListener(
            debouchingClick,
            findViewById<Button>(R.id.btnCertification),
            findViewById<ImageView>(R.id.mIvPracticeCategoryCertificationIDCardFront),
            findViewById<ImageView>(R.id.mIvPracticeCategoryCertificationIDCardReverse),
            findViewById<FrameLayout>(R.id.mFlPracticeCategoryCertificationPracticeCategory)
        )
    }

    override fun onDebouchingClick(view: View) {

        if (view == findViewById<Button>(R.id.btnCertification)) {
            // The cancel happens before validation, so even a tap that later fails a check stops
            // an earlier submit.
            submitCertificationJob?.cancel()

            submitCertification.name = findViewById<EditText>(R.id.mEtPracticeCategoryCertificationName).text.toString()

            // Checks run in screen order and stop at the first failure with a toast, so nothing is
            // uploaded until every check passes.
            if (submitCertification.name.isNullOrEmpty()) {
                showShortToast("请输入姓名")
                return
            }

            submitCertification.idCardNo = findViewById<EditText>(R.id.mEtPracticeCategoryCertificationIDNumber).text.toString()

            if (submitCertification.idCardNo.isNullOrEmpty()) {
                showShortToast("请输入身份证号")
                return
            }

            // These are the stored urls copied in by getAwaitBlock; they let the submit proceed
            // without new ID photos.
            val idCardUrlList = submitCertification.idCardImage.splitSemicolon

            // New photos are required only when the stored value does not split into exactly two
            // urls; in that case both front and reverse must be picked. Example: two stored urls
            // and no picks passes; one stored url needs two new picks.
            if (idCardUrlList.size != 2) {
                if (idCardFrontLocalMedia == null || idCardReverseLocalMedia == null) {
                    showShortToast("请上传身份证正反面清晰照")
                    return
                }
            }

            if (submitCertification.practitionerTypeList.isNullOrEmpty()) {
                showShortToast("请选择执业类别")
                return
            }

            // Counts both kept remote entries and new picks.
            if (qualificationCertificateLocalMediaList.isNullOrEmpty()) {
                showShortToast("请上传执业类别资质")
                return
            }

            // The upload and submit run under a loading dialog; the returned job is stored so the
            // next tap can cancel it.
            submitCertificationJob = launchDialogLoading(this) {
                // One upload token is fetched first and shared by every upload in this run.
                val token = ApiHelper.getUploadToken().await()

                // For a picked front photo, the file is decoded, the ic_water bitmap is centered
                // over it, the result is saved as JPEG to a cache file named by the current time,
                // and the upload starts with the original media's width and height. The value is
                // null when nothing was picked.
                val deferredIdCardFrontUrl = idCardFrontLocalMedia?.let {

                    val sourceBitmap = BitmapFactory.decodeFile(it.getLocalPath())

                    val waterMaskBitmap = BitmapFactory.decodeResource(
                        this@RePracticeCategoryCertificationActivity.resources,
                        R.drawable.ic_water
                    )

                    val waterImageBitmap = ImageUtil.createWaterMaskCenter(sourceBitmap, waterMaskBitmap)

                    val file = File("${this@RePracticeCategoryCertificationActivity.cacheDir.absolutePath}/${System.currentTimeMillis()}")
                    ImageUtils.save(waterImageBitmap, file, Bitmap.CompressFormat.JPEG)

                    // async starts the upload in the launched scope, so the front, reverse and
                    // certificate uploads run in parallel; only the decode, watermark and save
                    // steps run one after another.
                    async {
                        QiniuHelper.upload(
                            path = file.absolutePath,
                            prefix = token.prefix,
                            token = token.token,
                            width = it.width,
                            height = it.height
                        )
                    }
                }

                // Same steps as the front photo, for the reverse side.
                val deferredIdCardReverseUrl = idCardReverseLocalMedia?.let {
                    val sourceBitmap = BitmapFactory.decodeFile(it.getLocalPath())

                    val waterMaskBitmap = BitmapFactory.decodeResource(
                        this@RePracticeCategoryCertificationActivity.resources,
                        R.drawable.ic_water
                    )

                    val waterImageBitmap = ImageUtil.createWaterMaskCenter(sourceBitmap, waterMaskBitmap)

                    val file = File("${this@RePracticeCategoryCertificationActivity.cacheDir.absolutePath}/${System.currentTimeMillis()}")
                    ImageUtils.save(waterImageBitmap, file, Bitmap.CompressFormat.JPEG)

                    async {
                        QiniuHelper.upload(
                            path = file.absolutePath,
                            prefix = token.prefix,
                            token = token.token,
                            width = it.width,
                            height = it.height
                        )
                    }
                }

                // Only newly picked images (nonzero width) are watermarked and uploaded; remote
                // entries are kept by path below.
                val deferredQualificationCertificateUrlList =
                    qualificationCertificateLocalMediaList?.filter { it.width != 0 }?.map {

                        val sourceBitmap = BitmapFactory.decodeFile(it.getLocalPath())

                        val waterMaskBitmap = BitmapFactory.decodeResource(
                            this@RePracticeCategoryCertificationActivity.resources,
                            R.drawable.ic_water
                        )

                        val waterImageBitmap = ImageUtil.createWaterMaskCenter(sourceBitmap, waterMaskBitmap)

                        val file = File("${this@RePracticeCategoryCertificationActivity.cacheDir.absolutePath}/${System.currentTimeMillis()}")
                        ImageUtils.save(waterImageBitmap, file, Bitmap.CompressFormat.JPEG)

                        async {
                            QiniuHelper.upload(
                                path = file.absolutePath,
                                prefix = token.prefix,
                                token = token.token,
                                width = it.width,
                                height = it.height
                            )
                        }
                    }

                // Each side takes the new upload url if there is one, otherwise the stored url at
                // that index, otherwise an empty string. Example: two stored urls and only a new
                // reverse pick give the stored front url plus the uploaded reverse url.
                submitCertification.idCardImage = listOf(
                    deferredIdCardFrontUrl?.await() ?: idCardUrlList.getOrElse(0) { "" },
                    deferredIdCardReverseUrl?.await() ?: idCardUrlList.getOrElse(1) { "" }
                ).getSpliceSemicolon()

                // Images without a width were loaded from existing remote urls and are kept as they are
                val qualificationCertificateLocalUrlList =
                    qualificationCertificateLocalMediaList?.filter { it.width == 0 }?.map { it.path }

                // Uploaded urls come first and kept remote paths are appended after them. Example:
                // two kept entries and one new pick give the new url followed by the two kept
                // paths, whatever order the grid showed.
                deferredQualificationCertificateUrlList?.map {
                    it.await()
                }?.toMutableList().apply {
                    qualificationCertificateLocalUrlList?.let { this?.addAll(it) }
                }?.getSpliceSemicolon()?.let {
                    submitCertification.practitionerCertificate = it
                }

                // Reached only after every await above has returned.
                DoctorPractitionerAuthApi.submitCertification(submitCertification).await()

                // Posted only after the submit call returns, just before the screen closes.
                LiveEventBusHelper.postEvent("2042")

                finish()
            }
        } else if (view == findViewById<ImageView>(R.id.mIvPracticeCategoryCertificationIDCardFront)) {
            // The front and reverse pickers allow one image; onActivityResult keeps only the first
            // result anyway.
            PopupViewHelper.showPhotoSelectionPopupView(
                this,
                requestCode = ID_CARD_FRONT_REQUEST_CODE,
                maxSelectNum = 1
            )
        } else if (view == findViewById<ImageView>(R.id.mIvPracticeCategoryCertificationIDCardReverse)) {
            PopupViewHelper.showPhotoSelectionPopupView(
                this,
                requestCode = ID_CARD_REVERSE_REQUEST_CODE,
                maxSelectNum = 1
            )
        } else if (view == findViewById<FrameLayout>(R.id.mFlPracticeCategoryCertificationPracticeCategory)) {
            // Opens the popup built in initView; its callback updates both the request and the
            // label.
            PopupViewHelper.show(this, mPracticeCategoryPopupView)
        }
    }

    override fun initData(extras: Bundle?) {
    }

    /**
     * Fetches the profile and fills name and ID number, then fetches the certification and sets
     * both fields again from it, so the certification's values are what stay shown. It then copies
     * the certification into submitCertification so unchanged fields are resubmitted as they were.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            val doctorInfo = DoctorApi.getProfile().await()

            findViewById<EditText>(R.id.mEtPracticeCategoryCertificationName).setText(doctorInfo.name)
            findViewById<EditText>(R.id.mEtPracticeCategoryCertificationIDNumber).setText(doctorInfo.idCardNo)

            certification = DoctorPractitionerAuthApi.getPractitionerAuthInfo().await()

            findViewById<EditText>(R.id.mEtPracticeCategoryCertificationName).setText(certification.name)
            findViewById<EditText>(R.id.mEtPracticeCategoryCertificationIDNumber).setText(certification.idCardNo)

            submitCertification.id = certification.id
            submitCertification.name = certification.name
            submitCertification.idCardNo = certification.idCardNo
            submitCertification.idCardImage = certification.idCardImage
            submitCertification.practitionerTypeList = certification.practitionerTypeList?.map {
                // Only the ids go into the request; the names go to the label below.
                SubmitCertification.PractitionerType(it.id)
            }
            submitCertification.practitionerCertificate = certification.practitionerCertificate

            val idCardUrlList = certification.idCardImage.splitSemicolon

            imageLoader.with {
                // getOrElse gives an empty url when the stored value has fewer entries than this
                // index needs.
                url = idCardUrlList.getOrElse(0) { "" }
                placeholder = R.color.placeholder
            }.into(findViewById<ImageView>(R.id.mIvPracticeCategoryCertificationIDCardFront))

            imageLoader.with {
                url = idCardUrlList.getOrElse(1) { "" }
                placeholder = R.color.placeholder
            }.into(findViewById<ImageView>(R.id.mIvPracticeCategoryCertificationIDCardReverse))

            findViewById<TextView>(R.id.mTvPracticeCategoryCertificationPracticeCategory).text =
                    certification.practitionerTypeList?.map { it.name }?.getSpliceTon()

            qualificationCertificateLocalMediaList =
                    certification.practitionerCertificate.splitSemicolon.map {
                        // Each url is wrapped as a LocalMedia with only path set, which leaves
                        // width at 0; that is how the submit branch recognizes kept remote images.
                        LocalMedia().apply { path = it }
                    }

            findViewById<NineGridView>(R.id.mNgvPracticeCategoryCertificationQualificationCertificate).let {
                // Grid items come from the same split, in the same order as the list, which the
                // remove callback depends on.
                val nineGridList = certification.practitionerCertificate.splitSemicolon.map {
                    it.nineGrid
                }

                it.render(nineGridList.toMutableList())
            }

            findViewById<TextView>(R.id.tvNumber).text = "${qualificationCertificateLocalMediaList?.size}/9"
        }

    /**
     * Dispatches picker results by request code after the base call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker leaves all fields and views unchanged.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            ID_CARD_FRONT_REQUEST_CODE -> {
                // getOrElse(0) { null } tolerates an empty result; otherwise the first media
                // replaces the front photo and its local path is previewed.
                getPictureSelectorResult(data).getOrElse(0) { null }?.run {
                    idCardFrontLocalMedia = this

                    imageLoader.with {
                        url = getLocalPath()
                    }.into(findViewById<ImageView>(R.id.mIvPracticeCategoryCertificationIDCardFront))
                }
            }
            ID_CARD_REVERSE_REQUEST_CODE -> {
                getPictureSelectorResult(data).getOrElse(0) { null }?.run {
                    idCardReverseLocalMedia = this

                    imageLoader.with {
                        url = getLocalPath()
                    }.into(findViewById<ImageView>(R.id.mIvPracticeCategoryCertificationIDCardReverse))
                }
            }
            QUALIFICATION_CERTIFICATE_REQUEST_CODE -> {
                // The whole list is replaced rather than appended to, so previously kept remote
                // certificates are dropped from both the list and the grid.
                qualificationCertificateLocalMediaList = getPictureSelectorResult(data)

                findViewById<TextView>(R.id.tvNumber).text = "${qualificationCertificateLocalMediaList?.size}/9"

                findViewById<NineGridView>(R.id.mNgvPracticeCategoryCertificationQualificationCertificate).let {
                    // An empty grid is rendered when the result is null.
                    it.render(qualificationCertificateLocalMediaList?.nineGridList?.toMutableList() ?: mutableListOf())
                }
            }
        }
    }
}
