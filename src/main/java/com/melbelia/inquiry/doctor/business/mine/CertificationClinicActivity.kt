/*
 * Runs the clinic certification screen: it loads the latest certification record, and either shows
 * a status page or a form that builds an AuthClinics request. The base class calls getAwaitBlock
 * and then showLoadSuccess, which chooses the page from the record's audit status. The form fills
 * the shared authClinics object from three places: the area picker, the type picker, and the
 * EditTexts, which are read on submit. Photos chosen in the picker come back through
 * onActivityResult into coverLocalMedia and businessLicenseLocalMediaList. Submitting checks the
 * fields in a fixed order, watermarks and uploads every image concurrently with one shared token,
 * and then sends the request.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SpanUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.melbelia.inquiry.doctor.api.request.AuthClinics
import com.melbelia.inquiry.doctor.api.response.Certification
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.business.other.UserAgreementActivity
import com.melbelia.inquiry.doctor.util.ImageUtil
import com.melbelia.inquiry.doctor.util.generateCertificationTextView
import com.melbelia.inquiry.doctor.view.gloading.GloadingCertificationDidNotPassedView
import com.melbelia.inquiry.doctor.view.gloading.GloadingStatus
import com.melbelia.inquiry.doctor.view.ppw.AreaPickerPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.getSpliceSemicolon
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.nineGridList
import com.pelvatro.base.util.getPictureSelectorResult
import com.pelvatro.base.view.ninegrid.NineGridView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import com.noober.background.view.BLCheckBox
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber
import java.io.File

/**
 * 机构认证
 */
class CertificationClinicActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * These request codes only tell the two picker results apart in onActivityResult, so they just
     * need to differ from each other.
     */
    companion object {
        private const val COVER_REQUEST_CODE = 6839
        private const val BUSINESS_LICENSE_REQUEST_CODE = 6840

        /**
         * 认证机构
         */
        fun start() {
            // Starts the screen with no extras, because the screen fetches its own state through
            // getAwaitBlock.
            ActivityUtils.startActivity(CertificationClinicActivity::class.java)
        }
    }

    /**
     * Created in initView, so it must not be used before initView runs. It starts hidden and only
     * becomes visible in the else branch of showLoadSuccess. Clicking it submits the form, just
     * like the button.
     */
    private lateinit var mTvCertification: TextView
    /**
     * Holds at most one image. While it is null, submission stops at the first check.
     */
    private var coverLocalMedia: LocalMedia? = null
    /**
     * Replaced as a whole by each picker result and shrunk by the remove click. The picker is
     * opened with a limit of 3.
     */
    private var businessLicenseLocalMediaList: List<LocalMedia>? = null
    /**
     * Set by the event observer and cleared in onResume, so it ticks the box once per event rather
     * than on every resume.
     */
    private var isAgree = false //是否已经阅读协议

    override fun initEventBus() {
        // Event "2022" only sets a flag; the checkbox is ticked on the next onResume.
        LiveEventBus.get("2022", Pocket::class.java).observe(this, Observer {
            isAgree = true
        })
    }

    override fun onResume() {
        if (isAgree) {
            // The flag is reset after ticking, so a later manual untick is not undone on the next
            // resume.
            findViewById<BLCheckBox>(R.id.mCbVerificationCodeLoginUserAgreement).isChecked = true
            isAgree = false
        }
        // The checkbox is updated before super.onResume runs.
        super.onResume()
    }

    override fun bindTitle(): CharSequence = "认证机构"

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)

        // The submit link lives in the title bar's right area and stays hidden until
        // showLoadSuccess finds a status that allows applying.
        mTvCertification = this@CertificationClinicActivity.generateCertificationTextView
        mTvCertification.visibility = View.GONE
        mLlTitleRight.addView(mTvCertification)

        // The agreement text is split over two TextViews so the type picker can hide the second
        // agreement on its own.
        SpanUtils.with(findViewById<TextView>(R.id.mTvAgreement1)).append("我已阅读并同意")
            .append("《商城入驻协议》").setClickSpan(getColorInt(R.color._b7472a), false) {
                UserAgreementActivity.start(5)
            }.create()

        SpanUtils.with(findViewById<TextView>(R.id.mTvAgreement2)).append("和")
            .append("《医疗机构入驻协议》").setClickSpan(getColorInt(R.color._b7472a), false) {
                UserAgreementActivity.start(4)
            }.create()

        // The cover grid opens the picker with the current cover preselected and a limit of one
        // image.
        findViewById<NineGridView>(R.id.mNgvCertificationBodyCover).apply {
            setReleaseMode(true)
            setReleaseClick { _, _, _ ->
                PopupViewHelper.showPhotoSelectionPopupView(
                    this@CertificationClinicActivity,
                    requestCode = COVER_REQUEST_CODE,
                    selectionMedia = listOfNotNull(coverLocalMedia),
                    maxSelectNum = 1
                )
            }
            // Rendering an empty list leaves only the add slot visible until a result arrives.
            render(mutableListOf())
        }

        /**
         * 营业执照
         */
        findViewById<NineGridView>(R.id.mNgvCertificationBodyBusinessLicense).apply {
            setReleaseMode(true)
            setReleaseClick { _, _, _ ->
                PopupViewHelper.showPhotoSelectionPopupView(
                    this@CertificationClinicActivity,
                    requestCode = BUSINESS_LICENSE_REQUEST_CODE,
                    selectionMedia = businessLicenseLocalMediaList,
                    maxSelectNum = 3
                )
            }
            render(mutableListOf())

            // Copies the list, drops the tapped index and refreshes the counter. For example,
            // three images with position 1 removed leave two, and the counter reads "2/3".
            setRemoveClick { _, _, position: Int ->
                businessLicenseLocalMediaList=businessLicenseLocalMediaList?.toMutableList()?.apply { removeAt(position) }
                this@CertificationClinicActivity.findViewById<TextView>(R.id.tvPhotoSize).text =
                    "${businessLicenseLocalMediaList?.size}/3"
            }
        }

        // Every counter uses addSizeListener. The number passed in is only printed as the
        // counter's denominator.
        findViewById<EditText>(R.id.mEtCertificationBodyName).let {
            val mEtCertificationBodyNameSize =
                findViewById<TextView>(R.id.mEtCertificationBodyNameSize)
            addSizeListener(
                it, mEtCertificationBodyNameSize,
                20
            )
        }

        findViewById<EditText>(R.id.mEtCertificationBodyIntroduction).let {
            val mEtCertificationBodyIntroductionSize =
                findViewById<TextView>(R.id.mEtCertificationBodyIntroductionSize)
            addSizeListener(
                it, mEtCertificationBodyIntroductionSize,
                100
            )
        }

        findViewById<EditText>(R.id.mEtCertificationBodyAddress).let {
            val mEtCertificationBodyAddressSize = findViewById<TextView>(R.id.mEtCertificationBodyAddressSize)
            addSizeListener(
                it,
                mEtCertificationBodyAddressSize,
                20
            )
        }

        findViewById<EditText>(R.id.mEtCertificationBodyPrincipal).let {
            val mEtCertificationBodyPrincipalSize =
                findViewById<TextView>(R.id.mEtCertificationBodyPrincipalSize)
            addSizeListener(
                it,
                mEtCertificationBodyPrincipalSize,
                20
            )
        }

        // Taps on these four views go through the debounce helper and then to onDebouchingClick.
        applyDebouchingClickListener(
            debouchingClick,
            mTvCertification,
            findViewById<LinearLayout>(R.id.mLlCertificationBodyArea),
            findViewById<Button>(R.id.btnAuthentication),
            findViewById<LinearLayout>(R.id.mLlCertificationType),
        )
    }

    /**
     * The counter is written only after an edit, so it keeps its layout text until the first
     * change. For example, 7 characters with a maximum of 20 show "7/20".
     */
    fun addSizeListener(editText: EditText, textView: TextView, maxSize: Int) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Reads the length from the EditText itself rather than from s, so the count
                // always matches the field's current text.
                textView.text = "${editText.text.length}/$maxSize"
            }
        })
    }

    override fun bindLayout(): Int = R.layout.activity_certification_body

    /**
     * Left empty because the data loads through getAwaitBlock.
     */
    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * Each branch compares the clicked view with a fresh findViewById result, so the view IDs must
     * exist in this layout.
     */
    override fun onDebouchingClick(view: View) {
        when (view) {
            findViewById<Button>(R.id.btnAuthentication),//认证
            mTvCertification,
            -> {
                // Any earlier submission is cancelled first, even if the checks below then fail,
                // so repeated taps never leave two uploads running.
                authClinicsJob?.cancel()

                // The checks run in form order and each one stops at its first failure, so only
                // one toast appears. Text fields are copied into authClinics as they pass, so they
                // stay stored even when a later check fails.
                if (coverLocalMedia == null) {
                    showShortToast("请上传机构封面")
                    return
                }
                authClinics.name = findViewById<EditText>(R.id.mEtCertificationBodyName).text.toString()
                if (authClinics.name.isNullOrEmpty()) {
                    showShortToast("请输入机构名称")
                    return
                }

                authClinics.introduction = findViewById<EditText>(R.id.mEtCertificationBodyIntroduction).text.toString()
                if (authClinics.introduction.isNullOrEmpty()) {
                    showShortToast("请输入简介")
                    return
                }

                // The city id is only written by the area picker's callback.
                if (authClinics.city?.id.isNullOrEmpty()) {
                    showShortToast("请选择机构地区")
                    return
                }

                authClinics.address = findViewById<EditText>(R.id.mEtCertificationBodyAddress).text.toString()
                if (authClinics.address.isNullOrEmpty()) {
                    showShortToast("请输入机构详细地址")
                    return
                }


                authClinics.director = findViewById<EditText>(R.id.mEtCertificationBodyPrincipal).text.toString()
                if (authClinics.director.isNullOrEmpty()) {
                    showShortToast("请输入负责人")
                    return
                }
                // A type of 0 means none has been chosen. The type picker sets it to 1 or 2.
                if (authClinics.type == 0) {
                    showShortToast("请选择机构类型")
                    return
                }

                if (businessLicenseLocalMediaList.isNullOrEmpty()) {
                    showShortToast("请上传机构营业执照")
                    return
                }

                // The box may be ticked by hand or through the event flag in onResume.
                if (!findViewById<BLCheckBox>(R.id.mCbVerificationCodeLoginUserAgreement).isChecked) {
                    showShortToast("请阅读并同意协议")
                    return
                }


                // The job is stored so the next tap can cancel it. The loading dialog opens first,
                // and one upload token is fetched for all the images.
                authClinicsJob = launch(
                ) {
                    showDialogLoading("正在努力认证中...")
                    val token = ApiHelper.getUploadToken().await()
                    // Each image is watermarked at its centre with ic_water, saved as a JPEG in
                    // cacheDir under a name starting with the current time in milliseconds, then uploaded in its own
                    // async block.
                    val coverJob = coverLocalMedia.takeUnless { it == null }?.let {
                        val createWaterMaskCenter =  ImageUtil.createWaterMaskCenter(
                            BitmapFactory.decodeFile(it.getLocalPath()),
                            BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                        )

                        // The cover file name is the raw millisecond time. The license files use
                        // createTempFile, which adds a unique suffix, so several files made within
                        // the same millisecond still get different names.
                        val file = File(cacheDir.absolutePath + "/" + System.currentTimeMillis())
                        ImageUtils.save(createWaterMaskCenter,file,Bitmap.CompressFormat.JPEG)
                        // The upload starts at once and runs alongside the license uploads. Its
                        // result is awaited further down.
                        async {
                            // Width and height come from the picked LocalMedia, not from the
                            // watermarked bitmap.
                            QiniuHelper.upload(file.absolutePath, token.prefix, token.token,
                                width = it.width, height = it.height)
                        }
                    }

                    val businessLicenseJobList =
                        businessLicenseLocalMediaList?.map {
                            val createWaterMaskCenter =  ImageUtil.createWaterMaskCenter(
                                BitmapFactory.decodeFile(it.getLocalPath()),
                                BitmapFactory.decodeResource(resources, R.drawable.ic_water)
                            )

                            val file = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                            ImageUtils.save(createWaterMaskCenter,file,Bitmap.CompressFormat.JPEG)

                            async {
                                QiniuHelper.upload(file.absolutePath, token.prefix, token.token,
                                    width = it.width, height = it.height)
                            }
                        }

                    // Results are awaited in list order no matter which upload finishes first. So
                    // the joined certificationImage string follows the order in which the licenses
                    // were picked.
                    coverJob?.let { authClinics.image = it.await() }
                    businessLicenseJobList?.map { it.await() }?.getSpliceSemicolon()
                        ?.let { authClinics.certificationImage = it }

                    // The request is sent only after every upload has finished. After the server
                    // replies, againDoBusiness is called, the dialog is hidden and event "9358" is
                    // posted.
                    ClinicsApi.authClinics(authClinics).await()
                    againDoBusiness()
                    hideDialogLoading()
                    LiveEventBusHelper.postEvent("9358")
                }
            }

            // In the area callback, the city id is written only when authClinics.city already
            // exists and a city was picked. A null city exits the apply block and keeps the old
            // id.
            findViewById<LinearLayout>(R.id.mLlCertificationBodyArea) -> {
                val popupView = AreaPickerPopupView(
                    this
                ) { province, city, area ->
                    authClinics.city?.apply {
                        id = city?.id ?: return@apply
                    }

                    // Missing names become empty strings. For example, a province "A" with a null
                    // city gives the label "A".
                    findViewById<TextView>(R.id.mTvCertificationBodyArea).text =
                        (province?.name ?: "") + (city?.name ?: "")
                    // Latitude and longitude come from the picked area and stay null if no area is
                    // returned.
                    authClinics.latitude = area?.latitude
                    authClinics.longitude = area?.longitude
                }
                PopupViewHelper.show(this, popupView)
            }

            // List position 0 stores type 1 and shows both agreements. Position 1 stores type 2
            // and hides the second agreement. Either choice reveals the agreement row.
            findViewById<LinearLayout>(R.id.mLlCertificationType) -> {
                val strings = mutableListOf<String>()
                strings.add("医疗机构")
                strings.add("非医疗机构")
                val popupView = XPopup.Builder(this)
                    .asBottomList(null, strings.toTypedArray()) { position, text ->
                        Timber.e("我选择了" + text)
                        when (position) {
                            0 -> {
                                findViewById<LinearLayout>(R.id.mLlAgreement).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.mTvAgreement2).visibility =
                                    View.VISIBLE

                                findViewById<TextView>(R.id.mTvCertificationType).text = text
                                authClinics.type = 1
                            }
                            1 -> {
                                findViewById<LinearLayout>(R.id.mLlAgreement).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.mTvAgreement2).visibility =
                                    View.GONE

                                findViewById<TextView>(R.id.mTvCertificationType).text = text
                                authClinics.type = 2
                            }
                            else -> {
                            }
                        }
                    }
                PopupViewHelper.show(popupView.context, popupView)
            }
        }
    }


    /**
     * This one request object is filled in by the pickers and the submit handler, then sent as a
     * whole.
     */
    private var authClinics = AuthClinics()
    private var authClinicsJob: Job? = null
    /**
     * Starts as an empty Certification until getAwaitBlock replaces it with the server record.
     */
    private var certification: Certification = Certification()

    /**
     * A pending review shows its status page. A rejection shows the refuse reason along with a
     * callback. Every other status value shows the form and the submit link.
     */
    override fun showLoadSuccess() {
        when (Certification.Status.find(certification.auditStatus)) {
            Certification.Status.PENDING_REVIEW -> {
                mTvCertification.visibility = View.GONE
                showLoadingStatus(GloadingStatus.CERTIFICATION_PENDING_REVIEW.intValue)
            }
            Certification.Status.DID_NOT_PASSED -> {
                mTvCertification.visibility = View.GONE
                val gloadingCertificationDidNotPassedViewData =
                    GloadingCertificationDidNotPassedView.Data(
                        "入驻机构认证未通过\n拒绝原因：${certification.refuseReason}"
                    ) {
                        // Only the local status is reset, and then this method is called again.
                        // That falls into the else branch and shows the form without a new
                        // request.
                        certification.auditStatus = Certification.Status.NOT_APPLIED.intValue
                        showLoadSuccess()
                    }
                showLoadingStatus(
                    GloadingStatus.CERTIFICATION_DID_NOT_PASSED.intValue,
                    gloadingCertificationDidNotPassedViewData
                )
            }
            else -> {
                mTvCertification.visibility = View.VISIBLE
                super.showLoadSuccess()
            }
        }
    }

    /**
     * The base loader runs this block. The record it stores is what showLoadSuccess checks.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        certification = ClinicsApi.getRecentestAuthRecord().await()
    }

    /**
     * A reload shows the status view instead of a dialog.
     */
    override fun againLoadingMethod(): LoadingMethod = LoadingMethod.STATUS_VIEW

    /**
     * 收到返回值
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick returns early, so the earlier selection and grids stay as
        // they were.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            COVER_REQUEST_CODE -> {
                val pictureSelectorResult = getPictureSelectorResult(data)
                // Only the first item is used as the cover. An empty result leaves the old cover
                // and its grid in place.
                pictureSelectorResult.getOrNull(0)?.let {
                    coverLocalMedia = it
                    findViewById<NineGridView>(R.id.mNgvCertificationBodyCover).render(
                        pictureSelectorResult.nineGridList.toMutableList()
                    )
                }
            }
            BUSINESS_LICENSE_REQUEST_CODE -> {
                // The whole list is replaced, and the counter and grid are redrawn from it. A null
                // list renders an empty grid.
                businessLicenseLocalMediaList = getPictureSelectorResult(data)
                findViewById<TextView>(R.id.tvPhotoSize).text =
                    "${businessLicenseLocalMediaList?.size}/3"
                findViewById<NineGridView>(R.id.mNgvCertificationBodyBusinessLicense).render(
                    businessLicenseLocalMediaList?.let { it.nineGridList }?.toMutableList() ?: mutableListOf()
                )
            }
        }
    }
}
