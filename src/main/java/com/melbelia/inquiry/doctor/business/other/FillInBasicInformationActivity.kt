/*
 * Collects a doctor's basic profile for submission. The form starts from a User passed in the
 * launch bundle, and each popup callback or photo-selection result writes into the shared
 * updateBaseInfo object or a LocalMedia field, then updates the matching label or image. Popups
 * are built once in initView and opened from onDebouchingClick. Photo picks return through
 * onActivityResult, keyed by one request code per field. Tapping the title-bar certification view
 * validates the form in a fixed order and, if every check passes, runs submitBasicInformation
 * under a loading dialog. Camera and storage permissions are checked before each single-photo
 * pick, and the last outcome is kept in isOk.
 */
package com.melbelia.inquiry.doctor.business.other

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.view.isVisible

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.UpdateBaseInfo
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.app.AppHelper
import com.melbelia.inquiry.doctor.util.generateCertificationTextView
import com.melbelia.inquiry.doctor.view.ppw.CertificationCategoryPopupView
import com.melbelia.inquiry.doctor.view.ppw.DepartmentPopupView
import com.melbelia.inquiry.doctor.view.ppw.GenderSelectionPopupView
import com.melbelia.inquiry.doctor.view.ppw.NationPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.melbelia.inquiry.doctor.view.ppw.TimePickerPopupView
import com.melbelia.inquiry.doctor.text.apiDate
import com.melbelia.inquiry.doctor.text.apiGender
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launchDialogLoading
import com.pelvatro.base.text.getSpliceTon
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.nineGridList
import com.pelvatro.base.util.getPictureSelectorResult
import com.pelvatro.base.view.ninegrid.NineGrid
import com.pelvatro.base.view.isTouchPointInView
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.activity_fill_in_basic_information.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class FillInBasicInformationActivity : CoroutineBaseTitleActivity<Any>() {

    companion object {
        /**
         * Puts the user in the bundle under USER, where initData reads it back, then starts this
         * screen through ActivityUtils.
         */
        fun start(user: User) {
            val b = Bundle().apply {
                putParcelable(USER, user)
            }

            ActivityUtils.startActivity(b, FillInBasicInformationActivity::class.java)
        }

        private const val USER = "user"
        /**
         * Each photo field has its own request code so onActivityResult can tell which field a
         * returned selection belongs to. If two codes collided, results would land in the wrong
         * field.
         */
        private const val QUALIFICATION_CERTIFICATE_REQUEST_CODE = 3875
        private const val ID_CARD_FRONT_REQUEST_CODE = 6749
        private const val ID_CARD_REVERSE_REQUEST_CODE = 909
        private const val AVATAR_REQUEST_CODE = 8652
    }


    private lateinit var mCertificationCategoryPopupView: CertificationCategoryPopupView
    private lateinit var mGenderSelectionPopupView: GenderSelectionPopupView
    private lateinit var mTimePickerPopupView: TimePickerPopupView

    private lateinit var mDepartmentPopupView: DepartmentPopupView
    private lateinit var mNationPopupView: NationPopupView
    private lateinit var mTvCertification: TextView


    /**
     * Request body built up field by field by the popup callbacks and by the two text inputs at
     * submit time. The submit checks read from it, so a popup-driven field counts as set only
     * after its callback has fired.
     */
    val updateBaseInfo = UpdateBaseInfo()

    /**
     * Photo picks are held here rather than in updateBaseInfo. The submit checks test them for
     * null or empty, and they are passed back to the picker as preselected items.
     */
    var avatarLocalMedia: LocalMedia? = null
    var qualificationCertificateLocalMediaList: List<LocalMedia>? = null
    var idCardFrontLocalMedia: LocalMedia? = null
    var idCardReverseLocalMedia: LocalMedia? = null

    /**
     * Holds an empty User until initData replaces it. It supplies the stored signature URL and is
     * handed to loginAndJumpMainActivity on back.
     */
    var user = User()

    override fun bindTitle(): CharSequence {
        return "填写基本信息"
    }


    override fun initData(b: Bundle?) {
        // With no bundle, or no parcel under USER, user keeps its default value.
        b ?: return
        user = b.getParcelable(USER) ?: user
    }

    override fun initView(savedInstanceState: Bundle?) {
        setBackgroundColor(R.color._ffffff)
        // This title-bar view doubles as the submit control: its clicks reach the mTvCertification
        // branch of onDebouchingClick.
        mTvCertification = generateCertificationTextView
        mLlTitleRight.addView(mTvCertification)
        // The callback may receive null; the ?. chain then stores null and clears the label, and
        // the submit check treats that as no category. Only ids go into the request, while the
        // names are joined with getSpliceTon for display.
        mCertificationCategoryPopupView =
            CertificationCategoryPopupView(this, this) { certificationTypeList ->
                updateBaseInfo.certificationTypeList = certificationTypeList
                    ?.map { UpdateBaseInfo.CertificationType(it.id) }

                mTvFillInBasicInformationCertificationCategory.text =
                    certificationTypeList?.map { it.name }?.getSpliceTon()
            }


        // Stores the raw gender value and shows its apiGender text. The submit check treats 0 as
        // not chosen.
        mGenderSelectionPopupView = GenderSelectionPopupView(this) { gender ->
            updateBaseInfo.gender = gender
            mTvFillInBasicInformationGender.text = gender.apiGender
        }

        mNationPopupView = NationPopupView(this) {
            updateBaseInfo.nation = it
            mTvFillInBasicInformationNation.text = it
        }


        val booleans = booleanArrayOf(true, true, true, false, false, false)
        // The picker opens at the current date. Its callback writes the same apiDate string to the
        // request and the label, so birthday stays empty until a date is picked.
        mTimePickerPopupView = TimePickerPopupView(
            this,
            booleans,
            date = TimeUtils.getNowDate()
        ) {
            updateBaseInfo.birthday = it.time.apiDate
            mTvFillInBasicInformationBirthday.text = it.time.apiDate
        }

        // Follows the same pattern as the category popup: ids go to the request, and the joined
        // names go to the label.
        mDepartmentPopupView =
            DepartmentPopupView(this, this) { clinicalDepartmentList ->
                updateBaseInfo.clinicalDepartmentList = clinicalDepartmentList
                    ?.map { UpdateBaseInfo.ClinicalDepartment(it.id) }

                mTvFillInBasicInformationDepartment.text =
                    clinicalDepartmentList?.map { it.name }?.getSpliceTon()

            }


        // Tapping the grid's add cell reopens the picker with the current list preselected and a
        // cap of 3. The returned list therefore replaces the old one instead of being appended to
        // it.
        mNgvFillInBasicInformationQualificationCertificate.apply {
            setReleaseMode(true)
            setReleaseClick { _, _, _ ->
                PopupViewHelper
                    .showPhotoSelectionPopupView(
                        this@FillInBasicInformationActivity,
                        requestCode = QUALIFICATION_CERTIFICATE_REQUEST_CODE,
                        selectionMedia = qualificationCertificateLocalMediaList,
                        maxSelectNum = 3
                    )
            }

            // Starts empty. onActivityResult renders the grid once certificates are picked.
            render(mutableListOf<NineGrid>())

            // Copies the list to a mutable one and drops the tapped position, then refreshes the
            // counter. For example, removing position 1 from three items leaves two and shows
            // "2/3".
            setRemoveClick { _, _, position ->
                qualificationCertificateLocalMediaList = qualificationCertificateLocalMediaList
                    ?.toMutableList()
                    ?.apply { removeAt(position) }

                tvFillInBasicInformationQualificationCertificate.text =
                    "${qualificationCertificateLocalMediaList?.size}/3"
            }
        }

        // Every clickable view is routed through the debounced listener to onDebouchingClick. A
        // view left out of this list never reaches its branch there.
        applyDebouchingClickListener(
            debouchingClick,
            mTvCertification, mTvSignatureRese, mFlFillInBasicInformationCertificationCategory,
            mIvFillInBasicInformationIDCardFront, mIvFillInBasicInformationIDCardReverse,
            mNgvFillInBasicInformationAvatar,
            mFlFillInBasicInformationGender,
            mFlFillInBasicInformationNation,
            mFlFillInBasicInformationBirthday,
            mFlFillInBasicInformationDepartment
        )

    }

    /**
     * Loads the stored signature URL into the image and makes the image non-focusable. With a
     * non-empty URL the image shows and the doodle view is hidden; with an empty one only the
     * doodle view shows, for drawing.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        val content = user.electronicSignature
        imageLoader
            .with { url = content }
            .into(mIvElectronicSignatu)

        mIvElectronicSignatu.isFocusable = false
        mIvElectronicSignatu.isVisible = content.isNotEmpty()

        mDvElectronicSignatu.isVisible = !mIvElectronicSignatu.isVisible

    }

    override fun onDebouchingClick(v: View) {

        when (v) {
            // Switches back to a cleared doodle view even when a stored signature was displayed,
            // so a new one can be drawn.
            mTvSignatureRese -> {
                mDvElectronicSignatu.isVisible = true
                mIvElectronicSignatu.isVisible = false
                mDvElectronicSignatu.clearDoodle()
            }
            mTvCertification -> {
                // The cancel runs before the checks, so a tap that fails validation still stops a
                // submission already running.
                updateBaseInfoJob?.cancel()

                // Checks run top to bottom, and the first failure shows its toast and returns.
                // With both the name and the avatar missing, only the name message appears. Name
                // and ID number are copied from the inputs at this point, while the other fields
                // were stored by the popups.
                if (updateBaseInfo.certificationTypeList.isNullOrEmpty()) {
                    showShortToast("请选择认证类别")
                    return
                }

                updateBaseInfo.name = mEtFillInBasicInformationName.text.toString()
                if (updateBaseInfo.name.isEmpty()) {
                    showShortToast("请输入姓名")
                    return
                }

                updateBaseInfo.idCardNo = mEtFillInBasicInformationIDNumber.text.toString()
                if (updateBaseInfo.idCardNo.isEmpty()) {
                    showShortToast("请输入身份证号")
                    return
                }

                // Both ID-card sides must be picked; checking one side alone fails the check.
                if (idCardFrontLocalMedia == null || idCardReverseLocalMedia == null) {
                    showShortToast("请上传身份证正反面清晰照")
                    return
                }

                if (avatarLocalMedia == null) {
                    showShortToast("请上传头像")
                    return
                }

                // Gender 0 is treated as unselected.
                if (updateBaseInfo.gender == 0) {
                    showShortToast("请选择性别")
                    return
                }

                if (updateBaseInfo.nation.isEmpty()) {
                    showShortToast("请选择民族")
                    return
                }

                if (updateBaseInfo.birthday.isEmpty()) {
                    showShortToast("请选择出生日期")
                    return
                }


                if (updateBaseInfo.clinicalDepartmentList.isNullOrEmpty()) {
                    showShortToast("请选择科室")
                    return
                }


                if (qualificationCertificateLocalMediaList.isNullOrEmpty()) {
                    showShortToast("请上传专家资格证书")
                    return
                }

                // The job is kept so the next tap on this view can cancel it. The submission runs
                // inside launchDialogLoading.
                updateBaseInfoJob = launchDialogLoading(this) {
                    submitBasicInformation()
                }

            }
            mFlFillInBasicInformationCertificationCategory -> {
                PopupViewHelper.show(this, mCertificationCategoryPopupView)
            }
            mIvFillInBasicInformationIDCardFront -> {
                // When showPermissions returns false it has just sent a request, so the pick goes
                // ahead only if isOk is already true from an earlier result. Otherwise the tap
                // ends, and the user must tap again after answering.
                if (!showPermissions()) {
                    if (!isOk) return
                }

                // listOfNotNull turns the current pick into the preselection, which is empty when
                // nothing is picked yet. maxSelectNum 1 keeps it to one image.
                PopupViewHelper
                    .showPhotoSelectionPopupView(
                        this,
                        requestCode = ID_CARD_FRONT_REQUEST_CODE,
                        selectionMedia = listOfNotNull(idCardFrontLocalMedia),
                        maxSelectNum = 1
                    )
            }
            mIvFillInBasicInformationIDCardReverse -> {
                if (!showPermissions()) {
                    if (!isOk) return
                }


                PopupViewHelper
                    .showPhotoSelectionPopupView(
                        this,
                        requestCode = ID_CARD_REVERSE_REQUEST_CODE,
                        selectionMedia = listOfNotNull(idCardReverseLocalMedia),
                        maxSelectNum = 1
                    )
            }

            // Same permission gate and single-image pick as the ID-card fields, keyed by
            // AVATAR_REQUEST_CODE.
            mNgvFillInBasicInformationAvatar -> {
                if (!showPermissions()) {
                    if (!isOk) return
                }


                PopupViewHelper
                    .showPhotoSelectionPopupView(
                        this,
                        requestCode = AVATAR_REQUEST_CODE,
                        selectionMedia = listOfNotNull(avatarLocalMedia),
                        maxSelectNum = 1
                    )
            }

            mFlFillInBasicInformationGender -> {
                PopupViewHelper.show(this, mGenderSelectionPopupView)
            }

            mFlFillInBasicInformationNation -> {
                PopupViewHelper.show(this, mNationPopupView)
            }

            mFlFillInBasicInformationBirthday -> {
                PopupViewHelper.show(this, mTimePickerPopupView)
            }
            mFlFillInBasicInformationDepartment -> {
                PopupViewHelper.show(this, mDepartmentPopupView)
            }
        }
    }

    private var updateBaseInfoJob: Job? = null


    /**
     * Links permission results in onRequestPermissionsResult back to the request made by
     * showPermissions.
     */
    private val REQUEST_STATE_CODE = 1020  //申请权限请求码


    /**
     * Returns true only if CAMERA and WRITE_EXTERNAL_STORAGE are both already granted. Otherwise
     * it requests both together and returns false without waiting; the answer arrives later in
     * onRequestPermissionsResult.
     */
    fun showPermissions(): Boolean {
        val cameraPermission = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        )
        val storagePermission = ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        if (cameraPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED) { //如果没有授予该权限，就去提示用户请求
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                REQUEST_STATE_CODE
            )
            return false
        }
        return true
    }

    /**
     * Holds the last permission outcome. It starts false and is rewritten by every result for
     * REQUEST_STATE_CODE.
     */
    private var isOk = false
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_STATE_CODE) {
            // Every result must be granted, covering both CAMERA and storage requested in
            // showPermissions().
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                //用户同意使用写
                isOk = true
            } else {
                showShortToast("获取相机和存储权限失败，请手动开启方可使用相应的功能")
                isOk = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A canceled pick leaves every earlier selection, label and image unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                QUALIFICATION_CERTIFICATE_REQUEST_CODE -> {
                    // Replaces the whole list, sets the counter from its size (two picks give
                    // "2/3") and re-renders the grid. A null list renders an empty grid.
                    qualificationCertificateLocalMediaList = getPictureSelectorResult(data)
                    tvFillInBasicInformationQualificationCertificate.text =
                        "${qualificationCertificateLocalMediaList?.size}/3"

                    mNgvFillInBasicInformationQualificationCertificate
                        .render(
                            qualificationCertificateLocalMediaList
                                ?.nineGridList?.toMutableList() ?: mutableListOf()
                        )
                }
                ID_CARD_FRONT_REQUEST_CODE -> {
                    // Only the first returned item is used. An empty result leaves both the field
                    // and the image unchanged.
                    getPictureSelectorResult(data).getOrNull(0)?.apply {
                        idCardFrontLocalMedia = this
                        imageLoader
                            .with { url = getLocalPath() }
                            .into(mIvFillInBasicInformationIDCardFront)
                    }
                }
                ID_CARD_REVERSE_REQUEST_CODE -> {
                    getPictureSelectorResult(data).getOrNull(0)?.apply {
                        idCardReverseLocalMedia = this
                        imageLoader
                            .with { url = getLocalPath() }
                            .into(mIvFillInBasicInformationIDCardReverse)
                    }
                }
                AVATAR_REQUEST_CODE -> {
                    getPictureSelectorResult(data).getOrNull(0)?.apply {
                        avatarLocalMedia = this
                        imageLoader
                            .with { url = getLocalPath() }
                            .into(mNgvFillInBasicInformationAvatar)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Runs after the default back handling and hands the user to
        // AppHelper.loginAndJumpMainActivity, even when the form was never submitted.
        AppHelper.loginAndJumpMainActivity(user)

    }

    override fun bindLayout(): Int {
        return R.layout.activity_fill_in_basic_information
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A null event goes straight to the default dispatch.
        ev ?: return super.dispatchTouchEvent(ev)
        val x = ev.rawX.toInt()
        val y = ev.rawY.toInt()
        // Runs for every event before normal dispatch, using raw screen coordinates. The signature
        // view's parent is told not to intercept while the touch is inside the doodle view, so no
        // ancestor takes over a stroke; touches elsewhere allow interception again.
        mDvElectronicSignatu.parent.requestDisallowInterceptTouchEvent(isTouchPointInView(mDvElectronicSignatu, x, y))
        return super.dispatchTouchEvent(ev)
    }

}
