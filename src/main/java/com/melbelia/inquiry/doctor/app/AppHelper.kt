package com.melbelia.inquiry.doctor.app

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.CallService
import com.melbelia.inquiry.doctor.business.MainActivity
import com.melbelia.inquiry.doctor.business.other.FillInBasicInformationActivity
import com.melbelia.inquiry.doctor.business.other.LoginActivity
import com.melbelia.inquiry.doctor.util.JGPushHelper
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.TencentUtils
import com.pelvatro.base.application
import com.tencent.qcloud.tim.uikit.TUIKit

/**
 * The signed-in doctor: kept in MMKVHelper.user (which also writes the "accessToken" key the network
 * layer sends). The only starter of the login and fill-in-information screens.
 */
object AppHelper {

    /** Signed in = an access token is stored. */
    fun isLoggedIn(): Boolean = MMKVHelper.accessToken.isNotBlank()

    /** Opens the login screen when nobody is signed in; true means "not signed in" (the caller stops). */
    fun jumpIfNotLoggedIn(): Boolean {
        if (isLoggedIn()) return false
        LoginActivity.start()
        return true
    }

    /**
     * Keeps the doctor (and token), signs in to IM and push, and opens a fresh main screen in place of
     * the sign-in screens.
     */
    fun loginAndJumpMainActivity(user: User) {
        MMKVHelper.user = user
        // After a sign-out TUIKit was torn down; starting it again signs in the stored doctor.
        TencentUtils.initTUIKit(application)
        if (user.id.isNotBlank()) JGPushHelper.setAlias(application, user.id)
        restartMain()
    }

    /**
     * A doctor whose basic information is not complete is kept signed in (the form's requests need the
     * token) and sent to fill it in; otherwise [block] runs, by default signing in to the main screen.
     */
    fun jumpIfTheInformationIsNotPerfect(user: User, block: (() -> Unit)? = null) {
        if (!user.isCompleteInfo) {
            MMKVHelper.user = user
            FillInBasicInformationActivity.start(user)
        } else {
            block?.invoke() ?: loginAndJumpMainActivity(user)
        }
    }

    /** Signs out and shows the login screen (forced sign-out). */
    fun signOutAndJumpLoginActivity() {
        signOut()
        LoginActivity.start()
    }

    /** Signs out and shows a fresh main screen, signed out. */
    fun signOutAndJumpMainActivity() {
        signOut()
        restartMain()
    }

    private fun signOut() {
        MMKVHelper.clearAll()
        JGPushHelper.deleteAlias(application, 1)
        CallService.stop(application)
        TUIKit.logout(null)
    }

    private fun restartMain() {
        ActivityUtils.finishAllActivities()
        MainActivity.start()
    }
}
