/*
 * Shows the signed-in doctor's profile and lets each field be changed, either by opening a
 * dedicated editing screen or by picking a value in a popup. getAwaitBlock fetches the profile
 * into user and writes every field into the views. Each popup callback sends one updateProfile
 * request and then calls againDoBusiness. Each field keeps its own Job, cancelled before a new one
 * starts, so repeated picks of one field leave only the latest request running. The avatar is
 * handled in onActivityResult: it gets an upload token, uploads the first chosen picture, then
 * saves the returned url.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.TimeUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.request.AuthClinics
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.text.apiDate
import com.melbelia.inquiry.doctor.text.apiGender
import com.melbelia.inquiry.doctor.text.apiMillis
import com.melbelia.inquiry.doctor.view.ppw.GenderSelectionPopupView
import com.melbelia.inquiry.doctor.view.ppw.NationPopupView
import com.melbelia.inquiry.doctor.view.ppw.PhotoSelectionPopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.melbelia.inquiry.doctor.view.ppw.TimePickerPopupView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.coroutine.launchDialogLoading
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.getPictureSelectorResult
import com.pelvatro.base.value.zeroToString
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_personal_data.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class PersonalDataActivity : CoroutineBaseTitleActivity<Unit>() {
    companion object {
        /**
         * The photo popup is created with this code, and onActivityResult handles only results
         * that carry it.
         */
        private const val AVATAR_REQUEST_CODE = 5979

        fun start() {
            ActivityUtils.startActivity(PersonalDataActivity::class.java)
        }
    }

    override fun bindTitle() = "个人资料"

    override fun bindLayout() = R.layout.activity_personal_data

    /**
     * Returns true; every update path below ends by calling againDoBusiness.
     */
    override fun getEnableRepeatDoBusiness(): Boolean
        = true

    override fun initData(extras: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        applyDebouchingClickListener(
            debouchingClick,
            mFlPersonalDataAvatar,
            mFlPersonalDataName,
            mFlPersonalDataGender,
            mFlPersonalDataNation,
            mFlPersonalDataBirthday,
            mFlPersonalDataInitialWorkingYear,
            mFlPersonalDataIDCard,
            mFlPersonalDataDoctorProfile,
            mLlPersonalDataGoodAt,
            mFlPersonalDataAddress,
            mLlPersonalDataHonorCertificate
        )
    }

    /**
     * Name, ID card, profile, good-at and honor-certificate rows open their own screens; gender,
     * nation, birthday and working-year rows edit in place through popups.
     */
    override fun onDebouchingClick(view: View) {
        when (view) {
            mFlPersonalDataAvatar -> {
                PopupViewHelper.show(this, PhotoSelectionPopupView(this, requestCode = AVATAR_REQUEST_CODE))
            }
            mFlPersonalDataName -> {
                EditNameActivity.start()
            }
            mFlPersonalDataGender -> {
                // The lambda receives the chosen gender; cancelling the earlier job first drops an
                // unfinished request from a previous pick.
                val c = GenderSelectionPopupView(this) {
                    updateProfileGenderJob?.cancel()
                    updateProfileGenderJob = launch {
                        DoctorApi.updateProfile(gender = it).await()
                        againDoBusiness()
                    }
                }
                PopupViewHelper.show(this, c)
            }
            mFlPersonalDataNation -> {
                // user is the last loaded profile, or the default User() if no load has finished
                // yet.
                val defaultNation = user.nation
                val c = NationPopupView(this, nation = defaultNation) {
                    updateProfileNationJob?.cancel()
                    updateProfileNationJob = launch {
                        DoctorApi.updateProfile(nation = it).await()
                        againDoBusiness()
                    }
                }
                PopupViewHelper.show(this, c)
            }
            mFlPersonalDataBirthday -> {
                // The stored birthday string is turned into millis through apiMillis so the picker
                // can open on it; now is the end date, so future days cannot be picked.
                val defaultDate = TimeUtils.millis2Date(user.birthday.apiMillis)
                val maxDate = TimeUtils.getNowDate()
                val c = TimePickerPopupView(this,
                    date = defaultDate,
                    endDate = maxDate
                ) {
                    updateProfileBirthdayJob?.cancel()
                    updateProfileBirthdayJob = launch {
                        // The picked Date goes back to the API format through apiDate before it is
                        // sent.
                        DoctorApi.updateProfile(birthday = it.time.apiDate).await()
                        againDoBusiness()
                    }
                }
                PopupViewHelper.show(this, c)
            }
            mFlPersonalDataInitialWorkingYear -> {
                // year only
                val type = booleanArrayOf(true, false, false, false, false, false)
                // The stored year is parsed with pattern "yyyy", so 2015 opens the picker on a
                // date in 2015.
                val defaultDate = TimeUtils.string2Date("${user.jobStartYear}", "yyyy")
                val maxDate = TimeUtils.getNowDate()
                val c = TimePickerPopupView(this,
                    types = type,
                    date = defaultDate,
                    endDate = maxDate
                ) {
                    // The earlier job is cancelled even when the new year fails to parse, in which
                    // case nothing is sent.
                    updateProfileJobStartYearJob?.cancel()
                    // The picked date is formatted back to a four-digit year, for example a date
                    // in 2015 gives "2015" and then the Int 2015.
                    val newYear = TimeUtils.date2String(it, "yyyy")
                    newYear.toIntOrNull()?.let { newYear ->
                        updateProfileJobStartYearJob = launch {
                            DoctorApi.updateProfile(jobStartYear = newYear).await()
                            againDoBusiness()
                        }
                    }
                }
                PopupViewHelper.show(this, c)
            }
            mFlPersonalDataIDCard -> {
                EditIDCardActivity.start()
            }
            mFlPersonalDataDoctorProfile -> {
                DoctorProfileActivity.start()
            }
            mLlPersonalDataGoodAt -> {
                GoodAtActivity.start()
            }
            mLlPersonalDataHonorCertificate -> {
                HonorCertificateActivity.start()
            }
            else -> {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed picker returns here before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == AVATAR_REQUEST_CODE) {
            // Only the first selected picture is used; an empty result does nothing.
            getPictureSelectorResult(data).getOrNull(0)?.let {
                updateProfileAvatarJob?.cancel()
                // A new pick cancels any avatar upload still running, and the new one runs under
                // launchDialogLoading.
                updateProfileAvatarJob = launchDialogLoading(this) {
                    // upload the picture first, then save its url as the avatar
                    val token = ApiHelper.getUploadToken().await()
                    // The upload uses the token's prefix and token together with the picture's
                    // width and height, and returns the url that is then stored as the avatar.
                    val url = QiniuHelper.upload(
                        it.getLocalPath(),
                        token.prefix,
                        token.token,
                        width = it.width,
                        height = it.height
                    )
                    DoctorApi.updateProfile(avatar = url).await()
                    againDoBusiness()
                }
            }
        }
    }

    /**
     * There is one job per field, so updates to different fields never cancel each other.
     */
    private var updateProfileGenderJob: Job? = null
    var updateProfileBirthdayJob: Job? = null
    private var updateProfileJobStartYearJob: Job? = null

    private var updateProfileAvatarJob: Job? = null
    var updateProfileNationJob: Job? = null
    private var authClinics = AuthClinics()
    // 防null
    var user = User()
    /**
     * Replaces user with the fetched profile before touching the views, so later popups open on
     * the fresh values.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            user = DoctorApi.getProfile().await()
            imageLoader
                .with {
                    // Loads the avatar url into the round image, showing the default avatar colour
                    // as the placeholder.
                    url = user.avatar
                    placeholder = R.color.defaultAvatar
                }.into(findViewById<CircleImageView>(R.id.mCivPersonalDataAvatar))
            mTvPersonalDataName.text = user.name
            mTvPersonalDataGender.text = user.gender.apiGender
            mTvPersonalDataNation.text = user.nation
            mTvPersonalDataNationAddress.text = user.area
            mTvPersonalDataBirthday.text = user.birthday
            mTvPersonalDataInitialWorkingYear.text = user.jobStartYear.zeroToString()
        }
}
