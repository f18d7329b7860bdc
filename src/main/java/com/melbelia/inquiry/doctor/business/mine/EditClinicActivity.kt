/*
 * Lets the user edit an existing clinic's details and resubmit them. On load it fetches the clinic
 * and fills the form, the type label, the cover and up to three certification images, and copies
 * the fetched image and type into the shared `updateClinics` request. Pickers for area, type,
 * cover and certification images update that request or the local-media fields. Submitting
 * validates the form and uploads, with a watermark, any newly picked images, replacing the server
 * URLs. It then sends `updateClinics` through `ClinicsApi.authClinics`, posts an event carrying
 * `clinicId`, opens the audit status screen and finishes.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.SpanUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.ClinicsApi
import com.melbelia.inquiry.doctor.api.request.AuthClinics
import com.melbelia.inquiry.doctor.api.response.Pocket
import com.melbelia.inquiry.doctor.business.other.UserAgreementActivity
import com.melbelia.inquiry.doctor.util.ImageUtil
import com.melbelia.inquiry.doctor.view.ppw.AreaPickerPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.melbelia.inquiry.doctor.view.ppw.Province
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.text.getSpliceSemicolon
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.text.spliceToString
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.getColorInt
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.nineGridList
import com.pelvatro.base.util.getPictureSelectorResult
import com.pelvatro.base.view.ninegrid.NineGrid
import com.pelvatro.base.view.ninegrid.NineGridView
import com.pelvatro.base.view.ninegrid.nineGrid
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_edit_clinic.*
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

/**
 * The type argument `Unit` matches `getAwaitBlock`, which returns nothing and only fills the views
 * and the request fields.
 */
class EditClinicActivity : CoroutineBaseTitleActivity<Unit>() {
    /**
     * Queries the detail with `clinicId` (set in `initData`) and the fixed `lng`/`lat` fields. It
     * fills each text field and seeds `updateClinics` with the current image and type, so an
     * unchanged form can be resubmitted without re-uploading.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val clinic = ClinicsApi.getClinicsDetail(clinicId, lng, lat).await()
        mEtEditClinicName.setText(clinic.name)
        mEtEditClinicIntroduction.setText(clinic.introduction)
        mTvEditClinicArea.text = clinic.area

        clinic.city?.id?.let {
            // The id is only written into an existing `updateClinics.city`; if that object is
            // null, nothing is stored and submit stops at the area check.
            updateClinics.city?.id = it
        }

        mEtEditClinicAddress.setText(clinic.address)
        mEtEditClinicPrincipal.setText(clinic.director)

        if (clinic.type == 1) {
            // Type 1 shows both agreement links and type 2 hides the second one, matching
            // positions 0 and 1 of the type picker. Any other type leaves the label and visibility
            // as laid out.
            mTvCertificationType.text = "专业机构"
            mLlAgreementEdit.visibility = View.VISIBLE
            mTvAgreement2Edit.visibility = View.VISIBLE
        } else if (clinic.type == 2) {
            mTvCertificationType.text = "一般机构"
            mLlAgreementEdit.visibility = View.VISIBLE
            mTvAgreement2Edit.visibility = View.GONE
        }

        imageLoader.with {
            url = clinic.image
        }.into(mNgvCertificationBodyCoverEdit)

        coverUri = clinic.image


        with(clinic.certificationImage.splitSemicolon.map {
            // The semicolon-separated certification string becomes one grid item per URL. For
            // example, "a;b" gives two items and the counter "2/3".
            it.nineGrid
        }) {
            tvPhotoSizeEdit.text = "${size}/3"
            mNgvCertificationBodyBusinessLicenseEdit.setReleaseMode(true)
            mNgvCertificationBodyBusinessLicenseEdit.render(toMutableList())
            // The server URLs are kept separately from the picked local media. While this list is
            // non-empty, removals and submit use it, not `businessLicenseLocalMediaList`.
            businessLicenseUri = clinic.certificationImage.splitSemicolon.toMutableList()
        }

        updateClinics.image = clinic.image
        updateClinics.type = clinic.type


    }

    /**
     * Certification images picked in this session; they are uploaded on submit only when
     * `businessLicenseUri` is empty.
     */
    var businessLicenseLocalMediaList: List<LocalMedia>? = null
    /**
     * The cover picked in this session; it is uploaded on submit only while `coverUri` is empty.
     */
    var coverLocalMedia: LocalMedia? = null
    /**
     * Set by the agreement event and consumed in `onResume`.
     */
    private var isAgree: Boolean = false

    companion object {
        const val ID = "id"
        private const val COVER_REQUEST_CODE = 6839
        private const val BUSINESS_LICENSE_REQUEST_CODE = 6840
        /**
         * Passes the clinic id under `ID`, which `initData` reads back into `clinicId` and
         * `updateClinics.id`.
         */
        fun start(clinicsId: String) {
            val bundle = Bundle()
            bundle.putString(ID, clinicsId)
            ActivityUtils.startActivity(bundle, EditClinicActivity::class.java)
        }
    }

    /**
     * Fixed coordinates sent with the detail query; nothing in this class reassigns them.
     */
    private var lat = 23.132324
    private var lng = 113.264385


    /**
     * 更新机构
     */
    var updateClinics = AuthClinics()

    /**
     * The server URL of the current cover; an empty value means a new local cover must be
     * uploaded.
     */
    var coverUri = ""

    /**
     * Certification image URLs from the server, in the order of the semicolon-separated string.
     */
    var businessLicenseUri = mutableListOf<String>()
    override fun bindLayout(): Int = R.layout.activity_edit_clinic

    /**
     * Empty until `initData` finds `ID` in the extras.
     */
    var clinicId: String = ""

    override fun initEventBus() {
        // An event on "2022" only sets a flag. The checkbox is ticked in onResume, once the user
        // is back on this screen.
        LiveEventBus.get("2022", Pocket::class.java).observe(this, Observer {
            isAgree = true
        })
    }

    /**
     * The checkbox is ticked before `super.onResume()` runs, and the flag is reset so the tick
     * happens only once per event.
     */
    override fun onResume() {
        if (isAgree) {
            mCbVerificationCodeLoginUserAgreementEdit.isChecked = true
            isAgree = false
        }
        super.onResume()
    }


    override fun bindTitle(): CharSequence? = "编辑入驻机构"


    /**
     * Without an `ID` extra, both `clinicId` and `updateClinics.id` keep their defaults.
     */
    override fun initData(extras: Bundle?) {
        extras?.run {
            getString(ID)?.let {
                clinicId = it
                updateClinics.id = it
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {


        setBackgroundColor(R.color._ffffff)

        //机构名称
        val etName = findViewById<EditText>(R.id.mEtEditClinicName)
        val tvEtNameSize = findViewById<TextView>(R.id.mEtEditClinicNameSize)
        // The counters show the current length against the given maximum; the limit itself is not
        // enforced here.
        addSizeListener(etName, tvEtNameSize, 20)

        //机构简介
        val etIntro = findViewById<EditText>(R.id.mEtEditClinicIntroduction)
        val tvEtIntroSize = findViewById<TextView>(R.id.mEtEditClinicIntroductionSize)
        addSizeListener(etIntro, tvEtIntroSize, 100)


        //机构详细地址
        val etAddress = findViewById<EditText>(R.id.mEtEditClinicAddress)
        val tvEtAddressSize = findViewById<TextView>(R.id.mEtEditClinicAddressSize)
        addSizeListener(etAddress, tvEtAddressSize, 20)
        //负责人
        val etPrincipal = findViewById<EditText>(R.id.mEtEditClinicPrincipal)
        val tvEtPrincipalSize = findViewById<TextView>(R.id.mEtEditClinicPrincipalSize)
        addSizeListener(etPrincipal, tvEtPrincipalSize, 20)

        SpanUtils.with(findViewById(R.id.mTvAgreement1Edit))
            .append("我已阅读并同意")
            .append("《商城入驻协议》")
            .setClickSpan(getColorInt(R.color._b7472a), false, {
                UserAgreementActivity.start(5)
            })
            .create()

        SpanUtils.with(findViewById(R.id.mTvAgreement2Edit))
            .append("和")
            .append("《医疗机构入驻协议》")
            .setClickSpan(getColorInt(R.color._b7472a), false, {
                UserAgreementActivity.start(4)
            })
            .create()
        // The same limit is passed to the photo picker and shown as the denominator of the
        // counter.
        val photoSize = 3
        findViewById<NineGridView>(R.id.mNgvCertificationBodyBusinessLicenseEdit).apply {
            setReleaseMode(true)
            // The picker gets the current local list, presumably so earlier picks start out
            // selected, and at most `photoSize` items can be chosen.
            setReleaseClick { _, _, _ ->
                PopupViewHelper.showPhotoSelectionPopupView(
                    this@EditClinicActivity,
                    null,
                    BUSINESS_LICENSE_REQUEST_CODE,
                    businessLicenseLocalMediaList,
                    photoSize
                )
            }
            render(mutableListOf<NineGrid>())
            setRemoveClick { _, _, position ->
                if (businessLicenseUri.isEmpty()) {
                    // With no server URLs left, the grid shows local media. The removed position
                    // indexes that list and the counter is redrawn from its new size; for example,
                    // removing one of three shows "2/3".
                    businessLicenseLocalMediaList =
                        businessLicenseLocalMediaList?.toMutableList()?.apply {
                            removeAt(position)
                        }
                    findViewById<TextView>(R.id.tvPhotoSizeEdit).text =
                        "${businessLicenseLocalMediaList?.size}/$photoSize"
                } else {
                    // Server URLs are still shown, so the position indexes `businessLicenseUri`;
                    // the remaining URLs are what submit sends.
                    businessLicenseUri.removeAt(position)
                    findViewById<TextView>(R.id.tvPhotoSizeEdit).text =
                        "${businessLicenseUri.size}/$photoSize"
                }
            }
        }


        // These four views route their clicks through `onDebouchingClick`.
        applyDebouchingClickListener(
            debouchingClick,
            findViewById(R.id.mLlEditClinicArea),
            btnAuthentication,
            mLlCertificationType,
            mNgvCertificationBodyCoverEdit,
        )
    }

    /**
     * Each change sets `textView` to the full field length over `maxSize`. For example, 7
     * characters with a maximum of 20 shows "7/20".
     */
    fun addSizeListener(editText: EditText, textView: TextView, maxSize: Int) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                textView.text = "${editText.text.length}/$maxSize"
            }

        })
    }

    /**
     * Holds the running submit coroutine so that a new submit cancels the previous one.
     */
    private var updateClinicsJob: Job? = null

    override fun onDebouchingClick(view: View) {


        when (view) {

            btnAuthentication -> {

                // Cancels any submit still uploading before the request fields are overwritten.
                updateClinicsJob?.cancel()

                // The four text fields are copied into the shared request before validation, so
                // the checks below read the trimmed-of-nothing raw text exactly as typed.
                updateClinics = updateClinics.apply {
                    name = mEtEditClinicName.text.toString()
                    introduction = mEtEditClinicIntroduction.text.toString()
                    address = mEtEditClinicAddress.text.toString()
                    director = mEtEditClinicPrincipal.text.toString()
                }

                val value = updateClinics
                // The checks run in form order and stop at the first failure, with one toast each.
                // A cover passes if there is either a server URL or a picked file.
                if (coverLocalMedia == null && coverUri == "") {
                    showShortToast("请上传机构封面")
                    return
                }
                if (value.name.isEmpty()) {
                    showShortToast("请输入机构名称")
                    return
                }
                if (value.introduction.isEmpty()) {
                    showShortToast("请输入简介")
                    return
                }
                // The area counts as set only when the city id is non-null and non-empty.
                if (value.city?.id.isNullOrEmpty()) {
                    showShortToast("请选择机构地区")
                    return
                }
                if (value.address.isEmpty()) {
                    showShortToast("请输入机构详细地址")
                    return
                }
                if (value.director.isEmpty()) {
                    showShortToast("请输入负责人")
                    return
                }
                if (value.type == 0) {
                    showShortToast("请选择机构类型")
                    return
                }
                // Either source of certification images is enough to pass.
                if (businessLicenseUri.isEmpty() && businessLicenseLocalMediaList.isNullOrEmpty()) {
                    showShortToast("请上传机构营业执照")
                    return
                }
                // Submission is refused until the agreement checkbox is ticked.
                if (!mCbVerificationCodeLoginUserAgreementEdit.isChecked) {
                    showShortToast("请阅读并同意协议")
                    return
                }

                // Everything below runs in the coroutine: it gets an upload token, uploads new
                // images, sends the request, and then leaves the screen.
                updateClinicsJob = launch {
                    val token = ApiHelper.getUploadToken().await()
                    // A non-empty `coverUri` keeps the image loaded from the server. Otherwise the
                    // picked cover is watermarked and uploaded, and if no cover was picked the
                    // image is left unchanged.
                    if (coverUri == "") {
                        coverLocalMedia?.let {
                            // watermark the cover and save it to the cache dir before uploading
                            val createWaterMaskCenter = ImageUtil.createWaterMaskCenter(
                                BitmapFactory.decodeFile(it.getLocalPath()),
                                BitmapFactory.decodeResource(
                                    resources,
                                    R.drawable.ic_water
                                )
                            )
                            // The file is named by the current time in milliseconds inside the
                            // cache directory.
                            val path = cacheDir.absolutePath + "/" + System.currentTimeMillis()
                            val file = File(path)
                            ImageUtils.save(createWaterMaskCenter, file, Bitmap.CompressFormat.JPEG)
                            // The upload runs as a child of the launched scope and is awaited
                            // right after, so the cover is done before the certification step
                            // starts.
                            async {
                                QiniuHelper.upload(
                                    file.absolutePath,
                                    token.prefix,
                                    token.token,
                                    width = it.width,
                                    height = it.height
                                )
                            }
                        }?.let { coverDeferred ->
                            updateClinics.image = coverDeferred.await()
                        }
                    }

                    // The remaining server URLs are joined with ";" and no upload is made for
                    // them.
                    if (businessLicenseUri.isNotEmpty()) {
                        updateClinics.certificationImage = businessLicenseUri.spliceToString(";")
                    } else {
                        businessLicenseLocalMediaList?.let {
                            // The first `map` watermarks, saves and starts an upload for every
                            // image before the second `map` awaits any of them. The uploads
                            // therefore run concurrently, while the results keep the pick order;
                            // for example, three picks give three URLs joined in that order.
                            it.map { localMedia ->
                                val createWaterMaskCenter =
                                    ImageUtil.createWaterMaskCenter(

                                        BitmapFactory.decodeFile(localMedia.getLocalPath()),
                                        BitmapFactory.decodeResource(
                                            resources,
                                            R.drawable.ic_water
                                        )
                                    )
                                // `createTempFile` adds a unique suffix, so images processed
                                // within the same millisecond do not share a file.
                                val file =
                                    File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
                                ImageUtils.save(
                                    createWaterMaskCenter,
                                    file,
                                    Bitmap.CompressFormat.JPEG
                                )
                                async {
                                    QiniuHelper.upload(
                                        file.absolutePath,
                                        token.prefix,
                                        token.token,
                                        width = localMedia.width,
                                        height = localMedia.height
                                    )
                                }
                            }.map { it.await() }
                        }?.getSpliceSemicolon()?.let { businessLicenseUriNetPath ->
                            updateClinics.certificationImage = businessLicenseUriNetPath
                        }

                    }

                    // The request is sent only after every upload has been awaited, and a failure
                    // there stops the steps that follow.
                    ClinicsApi.authClinics(updateClinics).await()
                    // Other screens listening on this key receive the edited clinic's id.
                    LiveEventBusHelper.postEvent("9359", clinicId)
                    AuditStatusApplayActivity.start()
                    finish()
                }
            }

            mLlEditClinicArea -> {
                // The city id is stored only when a city was chosen and `updateClinics.city`
                // exists. Latitude and longitude come from the area and become null when no area
                // is returned.
                val ppw = AreaPickerPopupView(this) { province: Province?, city: Province.City?, area: Province.City.Area? ->
                    city?.id?.let { cityId ->
                        updateClinics.city?.id = cityId
                    }

                    // Missing province or city names are left out of the label rather than shown
                    // as "null".
                    mTvEditClinicArea.text = "${province?.name ?: ""}${city?.name ?: ""}"
                    updateClinics.latitude = area?.latitude
                    updateClinics.longitude = area?.longitude
                }
                PopupViewHelper.show(this, ppw)
            }


            // Position 0 maps to type 1 and position 1 maps to type 2, the same mapping
            // `getAwaitBlock` uses when it reads the clinic.
            mLlCertificationType -> {
                val types = arrayListOf<String>().apply {
                    add("医疗机构")
                    add("非医疗机构")
                }
                XPopup.Builder(this)
                    .asBottomList(
                        null,
                        types.toTypedArray()
                    ) { position, text ->
                        if (position == 0) {
                            mLlAgreementEdit.visibility = View.VISIBLE
                            mTvAgreement2Edit.visibility = View.VISIBLE
                            mTvCertificationType.text = text
                            updateClinics.type = 1
                        }
                        if (position == 1) {
                            mLlAgreementEdit.visibility = View.VISIBLE
                            mTvAgreement2Edit.visibility = View.GONE
                            mTvCertificationType.text = text
                            updateClinics.type = 2
                        }
                    }
                    .let {
                        // The built popup is shown through the helper, using the popup's own
                        // context.
                        PopupViewHelper.show(it.context, it)
                    }


            }


            mNgvCertificationBodyCoverEdit -> {

                // The cover picker allows one image and gets no earlier selection.
                PopupViewHelper.showPhotoSelectionPopupView(
                    this,
                    null,
                    COVER_REQUEST_CODE,
                    null,
                    1
                )
            }

        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks leave every field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                COVER_REQUEST_CODE -> {
                    // Only the first returned item is used. Clearing `coverUri` marks the cover
                    // for upload on the next submit.
                    getPictureSelectorResult(data).getOrNull(0)?.let {
                        coverLocalMedia = it
                        Log.e("图片的本地地址", it.getLocalPath())
                        imageLoader.with {
                            this.url = it.getLocalPath()
                        }.into(mNgvCertificationBodyCoverEdit)
                        coverUri = ""
                    }

                }

                BUSINESS_LICENSE_REQUEST_CODE -> {
                    // The new selection replaces the whole local list, not adding to it, and the
                    // counter shows its size.
                    businessLicenseLocalMediaList = getPictureSelectorResult(data)
                    tvPhotoSizeEdit.text = "${businessLicenseLocalMediaList?.size}/3"
                    val nineGridList =
                        businessLicenseLocalMediaList?.let { it2 ->
                            it2.nineGridList
                        }?.toMutableList()
                            ?: mutableListOf()
                    mNgvCertificationBodyBusinessLicenseEdit.render(nineGridList)
                    // Clearing the server URLs makes removals and submit use the newly picked
                    // local images.
                    businessLicenseUri.clear()

                }
            }
        }
    }

}
