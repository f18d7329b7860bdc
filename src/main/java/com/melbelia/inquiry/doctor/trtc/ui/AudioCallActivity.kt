/*
 * Runs a one-to-one audio call for a consultation order. The call message is read from the launch
 * bundle, the screen joins its TRTC room as the logged-in IM user, and a one-second ticker counts
 * talk time against the order's remaining seconds. SDK callbacks, the hang-up button, the floating
 * window's close button, the ticker reaching zero and an event-bus message all lead to hangup(),
 * whose flag keeps the hang-up steps to one run. The companion holds the TRTCCloud, the current
 * call message and hasStart, so a relaunch from the floating window reuses the same call. initData
 * must set customMessage before initView builds the room parameters from it.
 */
package com.melbelia.inquiry.doctor.trtc.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ConsultOrderApi
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.trtc.IMCustomMessage
import com.melbelia.inquiry.doctor.trtc.PermissionHelper
import com.melbelia.inquiry.doctor.trtc.TRTCCloudListenerHelper
import com.melbelia.inquiry.doctor.trtc.message.IMCustomMessageController
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.ScreenUtil
import com.melbelia.inquiry.doctor.util.suspendedwindow.MEIZU
import com.melbelia.inquiry.doctor.util.suspendedwindow.MIUI
import com.melbelia.inquiry.doctor.util.suspendedwindow.PermissionUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.imageLoader
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.lzf.easyfloat.interfaces.OnInvokeView
import com.tencent.imsdk.TIMManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import kotlinx.android.synthetic.main.activity_audio_call.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import timber.log.Timber

class AudioCallActivity : CoroutineBaseActivity<Any>() {
    /**
     * Seconds elapsed since showTimeCount started; incremented once per tick on the timer thread
     * and read on the UI thread.
     */
    private var mTimeCount = 0
    private var mTimeHandler: Handler? = null
    private var mTimeRunnable: Runnable? = null // 通话计时
    /**
     * The looper of this thread runs the one-second tick; onDestroy quits it.
     */
    private var mTimeHandlerThread: HandlerThread? = null
    private lateinit var trtcParams: TRTCCloudDef.TRTCParams
    /**
     * Latest remaining-seconds report; postRemindTime cancels it if it is still active before
     * starting another.
     */
    private var task: Job? = null
    /**
     * Remaining order seconds fetched in getAwaitBlock; the remaining time shown is totalTime
     * minus mTimeCount.
     */
    var totalTime: Int = 0
    /**
     * Added to TRTCCloudListenerHelper in enterRoom and removed in onDestroy; an error, leaving
     * the room or the remote user leaving all close the screen.
     */
    private val trtcCloudListener: TRTCCloudListener = object : TRTCCloudListener() {

        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            super.onError(errCode, errMsg, extraInfo)
            Timber.i("onError $errCode $errMsg")
            finish()
        }

        override fun onEnterRoom(elapsed: Long) {
            super.onEnterRoom(elapsed)
            Timber.i("onEnterRoom $elapsed")
        }

        override fun onExitRoom(reason: Int) {
            super.onExitRoom(reason)
            Timber.i("onExitRoom $reason")
            // exitRoom inside hangup can lead back here; the hungUp flag makes that second call
            // return at once before finish runs.
            hangup()
            finish()
        }


        override fun onRemoteUserEnterRoom(userId: String) {
            super.onRemoteUserEnterRoom(userId)
            Timber.i("onRemoteUserEnterRoom $userId")
        }


        override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
            super.onRemoteUserLeaveRoom(userId, reason)
            Timber.i("onRemoteUserLeaveRoom $userId $reason")
            hangup()
            finish()
        }


        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            super.onUserVideoAvailable(userId, available)
            Timber.i("onUserVideoAvailable $userId $available")
            // Remote video is drawn into mCvvVideoCallOtherPeople, and the hint stays hidden only
            // while the stream is available.
            if (available) trtcCloud.startRemoteView(userId, mCvvVideoCallOtherPeople)
            mTvVideoCallOtherPeopleHint.visibility = if (available) View.GONE else View.VISIBLE
        }

        override fun onUserAudioAvailable(userId: String?, available: Boolean) {
            super.onUserAudioAvailable(userId, available)
            if (available) trtcCloud.startRemoteView(userId, mCvvVideoCallOtherPeople)
            mTvVideoCallOtherPeopleHint.visibility = if (available) View.GONE else View.VISIBLE
        }


    }


    /**
     * Set once by hangup and not cleared again on this instance.
     */
    private var hungUp = false

    /**
     * Sends the hang-up custom message for customMessage, stops the microphone and leaves the
     * room; only the first call does any of this.
     */
    internal fun hangup() {
        if (hungUp) return
        hungUp = true
        IMCustomMessageController.hangup(customMessage)
        trtcCloud.stopLocalAudio()
        trtcCloud.exitRoom()
    }

    override fun firstLoadingMethod(): LoadingMethod = LoadingMethod.SILENCE

    override fun initData(bundle: Bundle?) {
        // When the bundle or its message is absent, customMessage keeps its earlier value; the
        // floating window's relaunch intent carries no extras and so keeps the current call.
        bundle?.let {
            val tempMessage = it.getParcelable<IMCustomMessage>(CUSTOM_MESSAGE)
            tempMessage?.let { customMessage = it }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        imageLoader.with {
            url = customMessage.avatar
        }.into(mIvAudioCallDialingAvatar)
        mTvAudioCallDialingName.text = customMessage.nickName
        // The timer thread starts here; showTimeCount later dereferences mTimeHandler with !!, so
        // the handler must exist by then.
        mTimeHandlerThread = HandlerThread("time-count-thread")
        mTimeHandlerThread!!.start()
        mTimeHandler = Handler(mTimeHandlerThread!!.looper)
        val userId = TIMManager.getInstance().loginUser
        val userSign = MMKVHelper.user.userSig
        val roomID = customMessage.roomID
        // Room parameters come from the IM login user, the stored user signature and the message's
        // roomID, with the last two strings empty.
        trtcParams = TRTCCloudDef.TRTCParams(SDK_APP_ID, userId, userSign, roomID, "", "")
        trtcCloud = TRTCCloud.sharedInstance(this)
        enterRoom()
        applyDebouchingClickListener(
            debouchingClick,
            mLlAudioCallHangUp,
            mLlAudioCallHandsFree,
            mViewAudioCallHandsFree,
            mViewAudioCallMute,
            mLlAudioCallMute,
            ivBack
        )
    }

    override fun onResume() {
        super.onResume()
        // hasStart stays true while this screen is in front; showFloatWindow and onDestroy clear
        // it.
        hasStart = true
    }

    private fun enterRoom() {
        // The listener joins the helper before the helper becomes the SDK listener, so callbacks
        // raised by entering the room reach it.
        TRTCCloudListenerHelper.add(trtcCloudListener)
        trtcCloud.setListener(TRTCCloudListenerHelper)
        //听筒模式
        trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
        trtcCloud.startLocalAudio()
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_AUDIOCALL)
    }

    /**
     * 结束通话
     * */
    internal fun finishCall() {
        Timber.e("设置医生在线")
        // Hangup and finish run after the online-status request completes or fails.
        launch {
            try {
                DoctorApi.setOnlineStatus(true).await()
            } catch (e: Exception) {
                // A cancellation (screen destroyed) is passed on; only a failed request goes on.
                if (e is CancellationException) throw e
                Timber.e(e)
            }
            super.onPause()
            hangup()
            showShortToast("已挂断，通话结束")
            finish()
        }
    }

    override fun onDebouchingClick(v: View) {
        when (v) {
            mLlAudioCallHangUp -> finishCall()
            mViewAudioCallHandsFree, mLlAudioCallHandsFree -> {
                // A selected view means the speaker is on: pressing while selected goes back to
                // the earpiece and clears the selection, and the reverse.
                val handsFree = mViewAudioCallHandsFree.isSelected
                val route =
                    if (handsFree) TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE else TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER
                trtcCloud.setAudioRoute(route)
                mViewAudioCallHandsFree.isSelected = !handsFree
            }
            mViewAudioCallMute, mLlAudioCallMute -> {
                // A selected view means muted; each press flips both the SDK mute state and the
                // selection.
                val mute = !mViewAudioCallMute.isSelected
                trtcCloud.muteLocalAudio(mute)
                mViewAudioCallMute.isSelected = mute
            }
            ivBack -> {
                startFloatWindow()
            }
        }
    }

    private fun startFloatWindow() {
        // From API 23 an overlay permission is needed: if it is missing, a toast shows and the
        // overlay settings screen opens, for this package except on Flyme, and this call shows no
        // window. Below API 23 only a MIUI ROM needs its own permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(applicationContext, "请开启悬浮窗权限", Toast.LENGTH_LONG).show()
                if (!MEIZU.isMeizuFlymeOS()) {

                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + packageName)
                    )
                    startActivityForResult(intent, 0)
                } else {
                    val overlaySettingsIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    startActivityForResult(overlaySettingsIntent, 0)
                }
            } else
                showFloatWindow()
        } else {
            if (MIUI.rom()) {
                if (PermissionUtils.hasPermission(this)) {
                    showFloatWindow()
                } else {
                    MIUI.req(this)
                }
            } else {
                showFloatWindow()
            }
        }
    }

    private fun showFloatWindow() {
        hasStart = false
        // The whole task moves to the back while the call goes on, and the floating view is placed
        // near the bottom right; with a 1080 px wide screen at 3x density, x = 1080 - 309 = 771.
        moveTaskToBack(true)
        val screenWidth = ScreenUtil.getScreenWidth(this)
        val screenHeight = ScreenUtil.getScreenHeight(this)
        // 默认显示在屏幕右侧
        val xOffset = screenWidth - ScreenUtil.dp2px(this, 103f)
        val yOffset = screenHeight - ScreenUtil.dp2px(this, 252f)
        val context = applicationContext
        EasyFloat.with(context)
            .setLayout(R.layout.float_audio_layout, object : OnInvokeView {
                override fun invoke(view: View) {
                    // Tapping the body relaunches this activity in a new task without extras, so
                    // it relies on the companion's customMessage; the float is then dismissed by
                    // its tag.
                    view.findViewById<LinearLayout>(R.id.llCallType).setOnClickListener {
                        val intent = Intent(
                            context,
                            AudioCallActivity::class.java
                        )
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        EasyFloat.dismissAppFloat(tag = "AudioFloat")
                    }
                    view.findViewById<ImageView>(R.id.ivCloseCallFloatWindow).setOnClickListener {
                        // The close button ends the call the same way as the hang-up button.
                        finishCall()
                        EasyFloat.dismissAppFloat(tag = "AudioFloat")
                    }
                }
            })
            .setShowPattern(ShowPattern.ALL_TIME)
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setLocation(xOffset, yOffset)
            .setGravity(Gravity.TOP or Gravity.LEFT)
            .setTag("AudioFloat")
            .setAppFloatAnimator(null)
            .show()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .titleBar(mLlAudioCallTitleBar)
            .keyboardEnable(true)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
    }

    override fun onBackPressed() {
        // Back does not close the call; it moves it to the floating window.
        startFloatWindow()
    }

    override fun onDestroy() {
        // Removing the listener from the helper stops later events from the cloud reaching this
        // activity.
        TRTCCloudListenerHelper.remove(trtcCloudListener)
        mTimeHandlerThread?.quit()
        hasStart = false
        super.onDestroy()
    }


    private fun showTimeCount() {
        // An existing runnable means the ticker is already running, so only one ticker is ever
        // started.
        if (mTimeRunnable != null) {
            return
        }
        mTimeCount = 0
        mTextTime.text = getShowTime(mTimeCount)
        tvRemainingTime.text = getShowRemainingTime(totalTime - mTimeCount)
        if (mTimeRunnable == null) {
            // Each tick runs on the timer thread, hands the view updates to the UI thread and
            // schedules itself again one second later.
            mTimeRunnable = Runnable {
                mTimeCount++
                if (mTextTime != null) {
                    // 增加获取剩余订单时间请求
                    runOnUiThread {
                        mTextTime.text = getShowTime(mTimeCount)
                        tvRemainingTime.text = getShowRemainingTime(totalTime - mTimeCount)
                        // With totalTime 90, the 90th tick leaves 0 remaining, which stops the
                        // ticker and hangs up.
                        if (totalTime - mTimeCount <= 0) {
                            stopTimeCount()
                            hangup()
                            showShortToast("语音通话时间已用完")
                        }
                        // Runs on every tick, including the one that reaches zero, so a report for
                        // 0 is sent as well.
                        postRemindTime(totalTime - mTimeCount)
                    }
                }
                mTimeHandler!!.postDelayed(mTimeRunnable, 1000)
            }
        }
        mTimeHandler!!.postDelayed(mTimeRunnable, 1000)
    }

    /**
     * 订单剩余响应时间
     *
     * */
    internal fun postRemindTime(remindSecond: Int) {
        // Negative values are dropped; only multiples of five (including 0) are reported, so 125
        // is sent and 124 is not.
        if (remindSecond < 0) return
        if (remindSecond == 0 || remindSecond % 5 == 0) {
            task?.let {
                if (it.isActive) it.cancel()
            }
            task = launch {
                ConsultOrderApi.getRemainSeconds(customMessage.orderId, remindSecond).await()
            }
        }
    }

    internal fun stopTimeCount() {
        mTimeHandler!!.removeCallbacks(mTimeRunnable)
        mTimeRunnable = null
    }

    internal fun getShowTime(count: Int): String {
        // Splits seconds into minutes and seconds for the format string: 125 gives 2 and 5.
        val strMin = count / 60
        val strSec = count % 60
        return getString(R.string.trtccalling_called_time_format, strMin, strSec)
    }

    internal fun getShowRemainingTime(count: Int): String {
        // Whole minutes are shown once at least one minute remains, otherwise seconds: 125 gives
        // "2分钟" and 59 gives "59秒".
        val strMin = (count / 60)
        val strSec = count % 60
        return if (strMin > 0) "${strMin}分钟" else "${strSec}秒"
    }

    /**
     * Starts the order, then fetches its remaining seconds into totalTime, and only then starts
     * the ticker, so the timer needs both requests to succeed in order.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        ConsultOrderApi.begin(customMessage.orderId.toString()).await()
        val data = ConsultOrderApi.getRemainSeconds(customMessage.orderId).await()
        totalTime = data.remainSeconds
        showTimeCount()
    }


    override fun initEventBus() {
        // Any event under this key, observed for this activity's lifecycle, marks the doctor
        // online and then ends the call.
        LiveEventBus.get("5051", Any::class.java)
            .observe(this, Observer {
                // The call ends even if the online-status request fails.
                launch {
                    try {
                        DoctorApi.setOnlineStatus(true).await()
                    } finally {
                        hangup()
                        finish()
                    }
                }

            })
    }

    override fun bindLayout(): Int = R.layout.activity_audio_call


    companion object {

        /**
         * Set in initView; hangup or a click handler that reaches it first would fail on the
         * uninitialized property.
         */
        private lateinit var trtcCloud: TRTCCloud
        private const val CUSTOM_MESSAGE = "customMessage"
        // TRTC SDKAppID
        private const val SDK_APP_ID = 0
        /**
         * Shared by all instances; start passes a new message through the bundle, and initData
         * copies it here.
         */
        var customMessage = IMCustomMessage()

        var hasStart: Boolean = false


        /**
         * Once permissions are granted, the activity opens from the top activity when the app is
         * in the foreground, otherwise from the application context; FLAG_ACTIVITY_NEW_TASK allows
         * starting from that non-activity context.
         */
        fun start(message: IMCustomMessage) {
            PermissionHelper.requestVideoCallPermission {
                granted {
                    val contextWrapper =
                        if (AppUtils.isAppForeground()) ActivityUtils.getTopActivity()
                            ?: Utils.getApp() else Utils.getApp()
                    val bundle = Bundle().apply {
                        putParcelable(CUSTOM_MESSAGE, message)
                    }
                    val intent = Intent(contextWrapper, AudioCallActivity::class.java)
                    intent.putExtras(bundle)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    ActivityUtils.startActivity(intent)
                }
            }
        }
    }


}
