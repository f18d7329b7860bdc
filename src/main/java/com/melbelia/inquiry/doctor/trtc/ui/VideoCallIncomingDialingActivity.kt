/*
 * Shows a full-screen incoming call for an invitation carried by an IM custom message, ringing and
 * vibrating until the doctor answers, refuses, presses back or an event closes it. start packs the
 * message as a Parcelable extra. initData reads it back, and it then drives the avatar, the name
 * and the audio label. Answer and refuse both hand the message to IMCustomMessageController;
 * refusing and the "5051" event also set the online status through DoctorApi before finishing.
 */
package com.melbelia.inquiry.doctor.trtc.ui

import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.app.autosize.HeightCustomAdapt
import com.melbelia.inquiry.doctor.trtc.IMCustomMessage
import com.melbelia.inquiry.doctor.trtc.InquiryType
import com.melbelia.inquiry.doctor.trtc.message.IMCustomMessageController
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.TencentUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.imageLoader
import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.coroutines.CoroutineScope

/**
 * 视频来电中的Activity
 */
class VideoCallIncomingDialingActivity : CoroutineBaseActivity<Any>(),HeightCustomAdapt {

    /**
     * Starts as an empty message and is replaced only when the extra is present, so a missing
     * extra leaves the views with default values.
     */
    private var customMessage: IMCustomMessage = IMCustomMessage()

    private lateinit var mVibrator: Vibrator
    private var mRingtone: Ringtone? = null // null where the device has no default ringtone

    override fun initData(extras: Bundle?) {
        extras?.run {
            getParcelable<IMCustomMessage>(CUSTOM_MESSAGE)?.let { customMessage = it }
            //登录IM
            launch {
                // Logs in with the stored user's txId and userSig inside a coroutine so initData
                // does not wait for it; this only happens when extras is non-null.
                MMKVHelper.user.let {
                    TencentUtils.imLoginTimSDK(it.txId, it.userSig)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        imageLoader.with {
            url = customMessage.avatar
        }.into(findViewById<ImageView>(R.id.mIvVideoCallIncomingDialingAvatar))
        findViewById<TextView>(R.id.mTvVideoCallIncomingDialingName).text = customMessage.nickName
        applyDebouchingClickListener(
            debouchingClick,
            findViewById<LinearLayout>(R.id.mLlVideoCallIncomingDialingRefuse),
            findViewById<LinearLayout>(R.id.mLlVideoCallIncomingDialingAnswer)
        )
    }

    override fun bindLayout(): Int {
        return R.layout.activity_video_call_incoming_dialing
    }

    /**
     * Returns an empty block, so there is nothing to await before the screen works.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Any
        = {}

    override fun initEventBus() {
        LiveEventBus.get("5051", Any::class.java).observe(this, Observer {
            launch {
                val isAudioCallActivityAlive = ActivityUtils.isActivityExistsInStack(AudioCallActivity::class.java)
                val isVideoCallActivityAlive = ActivityUtils.isActivityExistsInStack(VideoCallActivity::class.java)
                // Online status is restored only when neither call screen is in the stack; the
                // screen finishes in both cases.
                if (!isAudioCallActivityAlive && !isVideoCallActivityAlive) {
                    launch { DoctorApi.setOnlineStatus(true).await() }
                }
                finish()
            }
        })
    }

    /**
     * Back counts as a refusal. The ringing is not stopped here but in onDestroy once the screen
     * closes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        //拒绝
        refuse()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, so the label depends on customMessage already being set;
        // otherwise the layout's own text stays.
        if (customMessage.inquiryType == InquiryType.InquiryType_Audio.initValue) {
            findViewById<TextView>(R.id.tvType).text = "邀请你语音通话"
        }
        //设置等通话源数据
        mVibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        mRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        // Pattern values alternate off and on: wait 1000 ms, vibrate 1000 ms, wait 2000 ms,
        // vibrate 50 ms. Repeat index 0 loops this until cancel is called.
        mVibrator.vibrate(longArrayOf(1000, 1000, 2000, 50), 0)
        mRingtone?.play()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this cancel the looping vibration would continue after the screen is gone.
        mVibrator.cancel()
        mRingtone?.stop()
    }

    override fun getEnableFirstDoBusiness(): Boolean {
        return false
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .keyboardEnable(true)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            findViewById<LinearLayout>(R.id.mLlVideoCallIncomingDialingRefuse) -> {
                mVibrator.cancel()
                mRingtone?.stop()
                refuse()
            }
            findViewById<LinearLayout>(R.id.mLlVideoCallIncomingDialingAnswer) -> {
                // Unlike refuse, answering does not touch the online status and finishes at once.
                IMCustomMessageController.answer(customMessage)
                mVibrator.cancel()
                mRingtone?.stop()
                finish()
            }
        }
    }

    private fun refuse() {
        // The refusal is sent before the status request, and finishing waits for that request to
        // end.
        IMCustomMessageController.refuse(customMessage)
        // The screen stays open until the online status request has completed or failed.
        launch {
            try {
                DoctorApi.setOnlineStatus(true).await()
            } finally {
                finish()
            }
        }
    }

    companion object {
        private const val CUSTOM_MESSAGE = "customMessage"
        /**
         * Stores the message under the same key that initData reads, so both sides must keep using
         * CUSTOM_MESSAGE.
         */
        fun start(message: IMCustomMessage) {
            Bundle().apply {
                putParcelable(CUSTOM_MESSAGE, message)
            }.let {
                ActivityUtils.startActivity(it, VideoCallIncomingDialingActivity::class.java)
            }
        }
    }
}
