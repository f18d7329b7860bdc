/*
 * Shows the waiting screen for an outgoing call, with the callee's avatar and name taken from a
 * serializable extra that start puts in the bundle. initView reads avatarChatInfo, so it relies on
 * initData having filled it first. Pressing the cancel button or Back runs cancel, which cancels
 * through IMCustomMessageController, sets the online status to true and then closes the screen. A
 * message on the "5051" LiveEventBus channel also closes the screen, and it sets the online status
 * only when no audio or video call screen is in the activity stack.
 */
package com.melbelia.talentinterview.trtc

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.app.autosize.HeightCustomAdapt
import com.melbelia.inquiry.doctor.trtc.base.AvatarChatInfo
import com.melbelia.inquiry.doctor.trtc.message.IMCustomMessageController
import com.melbelia.inquiry.doctor.trtc.ui.AudioCallActivity
import com.melbelia.inquiry.doctor.trtc.ui.VideoCallActivity
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.TencentUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.imageLoader
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

import kotlinx.android.synthetic.main.activity_video_call_outgoing_dialing.*
import kotlinx.coroutines.CoroutineScope

/**
 * 呼叫发起中
 */
class VideoCallOutgoingDialingActivity :
    CoroutineBaseActivity<Any>(),
    HeightCustomAdapt {

    /**
     * The default instance stays when the extra is missing or is not an AvatarChatInfo, and
     * initView then shows its default avatar and name.
     */
    private var avatarChatInfo: AvatarChatInfo = AvatarChatInfo()


    override fun bindLayout(): Int {
        return R.layout.activity_video_call_outgoing_dialing
    }

    override fun initData(bundle: Bundle?) {
        // With a null bundle nothing is read and no TIM login is started.
        bundle?.let {
            (bundle.getSerializable(AVATAR_CHAT_INFO) as? AvatarChatInfo)?.let {
                avatarChatInfo = it
            }
            launch {
                val user = MMKVHelper.user
                // The login runs in a coroutine, so initData returns without waiting for it.
                TencentUtils.imLoginTimSDK(user.txId, user.userSig)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun initView(savedInstanceState: Bundle?) {
        imageLoader.with {
            url = avatarChatInfo.avatar
        }.into(this.mIvVideoCallOutgoingDialingAvatar, this)
        this.mTvVideoCallOutgoingDialingName.text = avatarChatInfo.chatName
        // Only the cancel layout gets the debounced listener, so onDebouchingClick receives just
        // that view.
        applyDebouchingClickListener(debouchingClick, mLlVideoCallOutgoingDialingCancel)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            this.mLlVideoCallOutgoingDialingCancel -> {
                cancel()
            }
        }
    }


    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back takes the same path as the cancel button.
        cancel()
    }

    private fun cancel() {
        IMCustomMessageController.cancel()
        // The screen closes only after the online-status request has returned or failed, not as
        // soon as the call is cancelled.
        launch {
            try {
                DoctorApi.setOnlineStatus(true).await()
            } finally {
                finish()
            }
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Any = {

    }

    override fun getEnableFirstDoBusiness(): Boolean {
        return false
    }

    companion object {

        private const val AVATAR_CHAT_INFO = "avatarChatInfo"

        fun start(
            chatInfo: ChatInfo,
        ) {
            val data = Bundle()
            // initData reads this same key but keeps the value only if it is an AvatarChatInfo
            // instance.
            data.putSerializable(AVATAR_CHAT_INFO, chatInfo)
            ActivityUtils.startActivity(data, VideoCallOutgoingDialingActivity::class.java)
        }
    }

    override fun initEventBus() {
        // Observing with this ties the subscription to the activity's lifecycle.
        LiveEventBus.get("5051", Any::class.java).observe(this, Observer {
            launch {
                val existsAudioCall = ActivityUtils.isActivityExistsInStack(AudioCallActivity::class.java)
                val existsVideoCall = ActivityUtils.isActivityExistsInStack(VideoCallActivity::class.java)
                // For example, if VideoCallActivity is in the stack, the status request is skipped
                // but the screen still finishes.
                if (existsAudioCall.not() && existsVideoCall.not()) {
                    // The nested launch lets finish run without waiting for the request.
                    launch {
                        DoctorApi.setOnlineStatus(true).await()
                    }
                }
                finish()
            }
        })
    }
}
