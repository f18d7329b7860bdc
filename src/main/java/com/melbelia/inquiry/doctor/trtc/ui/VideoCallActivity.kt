/*
 * Runs a one-to-one TRTC video call for the consultation order carried by an IMCustomMessage.
 * start asks for permissions and launches the screen. initData reads the message, initView builds
 * the room parameters, starts a background timer thread and enters the room, and the await block
 * begins the order and fetches its remaining seconds to drive a countdown. Room callbacks, the
 * hang-up button, the floating window's close button and countdown expiry all reach hangup, which
 * the hasHungUp flag limits to one hang-up message and one exitRoom. The back key and back icon
 * move the call into a floating window instead of closing it.
 */
package com.melbelia.inquiry.doctor.trtc.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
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
import com.pelvatro.base.LoadingMethod
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.pelvatro.base.coroutine.launch
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.tencent.imsdk.TIMManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

import kotlinx.android.synthetic.main.activity_video_call.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import timber.log.Timber

/**
 * @description 视频
 */
class VideoCallActivity : CoroutineBaseActivity<Any>() {

    companion object {

        /**
         * Key under which start stores the message in the intent extras and initData reads it
         * back.
         */
        private const val CUSTOM_MESSAGE = "customMessage"

        // TRTC SDKAppID
        private const val SDK_APP_ID = 0

        //是否启动
        var hasStart = false

        /**
         * Launches only inside the granted callback, so a denied permission request opens nothing.
         */
        fun start(message: IMCustomMessage) {
            PermissionHelper.requestVideoCallPermission {
                granted {
                    val bundle = Bundle().apply {
                        putParcelable(CUSTOM_MESSAGE, message)
                    }
                    // Uses the top activity while the app is in the foreground, and otherwise
                    // falls back to the application context.
                    val context: Context = if (AppUtils.isAppForeground()) {
                        ActivityUtils.getTopActivity() ?: Utils.getApp()
                    } else {
                        Utils.getApp()
                    }
                    context.run {
                        ActivityUtils.startActivity(Intent(context, VideoCallActivity::class.java).apply {
                            putExtras(bundle)
                            // The new-task flag is needed because the context may be the
                            // application context, which cannot start an activity without one.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        })
                    }
                }
            }
        }
    }

    /**
     * Set in initView from the message's room ID, then used once by enterRoom.
     */
    private lateinit var trtcParams: TRTCCloudDef.TRTCParams//房间参数
    /**
     * Assigned in initView, so click handlers, callbacks and onDestroy rely on initView having run
     * first.
     */
    private lateinit var trtcCloud: TRTCCloud//房间
    private var customMessage = IMCustomMessage()//参数信息
    /**
     * Seconds counted since the countdown started, incremented on the timer thread.
     */
    private var mTimeCount = 0
    /**
     * Non-null only while the countdown is running, so showTimeCount uses it to avoid starting a
     * second tick loop.
     */
    private var mTimeRunnable: Runnable? = null
    /**
     * Runs ticks on mTimeHandlerThread's looper rather than the main thread.
     */
    var mTimeHandler: Handler? = null
    private var mTimeHandlerThread: HandlerThread? = null

    /**
     * hasStart stays true while this screen is in front; showFloatWindow and onDestroy set it back
     * to false.
     */
    override fun onResume() {
        super.onResume()
        hasStart = true
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.e("onDestroy")
        TRTCCloudListenerHelper.remove(trtcCloudListener)
        mTimeHandlerThread?.quit()
        trtcCloud.stopLocalPreview()
        trtcCloud.stopLocalAudio()
        // Leaves the room only if hangup has not already left it.
        if (!hasHungUp) trtcCloud.exitRoom()
        hasStart = false
    }

    /**
     * If the extras have no message, the empty default IMCustomMessage is kept, so its room ID and
     * order ID stay at their defaults.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.run {
            getParcelable<IMCustomMessage>(CUSTOM_MESSAGE)?.let {
                customMessage = it
            }
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // requestWindowFeature has to run before the content view is set, so these window flags
        // belong here and not in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // User ID is the logged-in IM user and the signature comes from the stored user; the room
        // comes from the message.
        trtcParams = TRTCCloudDef.TRTCParams(
            SDK_APP_ID,
            TIMManager.getInstance().loginUser,
            MMKVHelper.user.userSig,
            customMessage.roomID,
            "",
            ""
        )
        // Ticks run on this thread, and each one posts its text updates back to the UI thread with
        // runOnUiThread.
        mTimeHandlerThread = HandlerThread("time-count-thread")
        mTimeHandlerThread!!.start()
        mTimeHandler = Handler(mTimeHandlerThread!!.looper)

        trtcCloud = TRTCCloud.sharedInstance(this)

        enterRoom()

        // Debounced clicks on these views all go to onDebouchingClick.
        applyDebouchingClickListener(
            debouchingClick, mCvvVideoCallSelf, mLlVideoCallMute, mLlVideoCallHangUp, mLlVideoCallHandsFree,
            mViewVideoCallMute, mViewVideoCallHandsFree, ivBack1
        )
    }

    override fun firstLoadingMethod() = LoadingMethod.SILENCE

    /**
     * Each toggle flips the selected state of one view and uses it as the state. For example, mute
     * starts unselected, so the first tap calls muteLocalAudio(true) and selects the icon. The row
     * and the icon share that icon's state.
     */
    override fun onDebouchingClick(view: View) {
        when (view) {
            // Selected means the local camera is muted and the hint is shown over the preview.
            mCvvVideoCallSelf -> {
                val isSelected = !mCvvVideoCallSelf.isSelected
                trtcCloud.muteLocalVideo(isSelected)
                mCvvVideoCallSelf.isSelected = isSelected
                mTvVideoCallSelfHint.visibility = if (isSelected) View.VISIBLE else View.GONE
            }
            mLlVideoCallMute, mViewVideoCallMute -> {
                val isMute = !mViewVideoCallMute.isSelected
                trtcCloud.muteLocalAudio(isMute)
                mViewVideoCallMute.isSelected = isMute
            }
            mLlVideoCallHangUp -> {
                finishCall()
            }
            // Selected routes audio to the speaker and unselected to the earpiece, which matches
            // the earpiece default set in enterRoom.
            mViewVideoCallHandsFree, mLlVideoCallHandsFree -> {
                val isHandFree = !mViewVideoCallHandsFree.isSelected
                trtcCloud.setAudioRoute(if (isHandFree) {
                    TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER
                } else {
                    TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE
                })
                mViewVideoCallHandsFree.isSelected = isHandFree
            }
            ivBack1 -> {
                startFloatWindow()
            }
        }
    }

    //开启悬浮窗
    private fun startFloatWindow() {
        // On API 23 and later, a missing overlay permission shows a toast and opens the settings
        // page instead of the window. On Meizu the settings intent has no package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(applicationContext, "请开启悬浮窗权限", Toast.LENGTH_LONG).show()
                if (!MEIZU.isMeizuFlymeOS()) { //其它手机
                    startActivityForResult(Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    ), 0)
                } else { //魅族手机
                    startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), 0)
                }
            } else {
                showFloatWindow()
            }
        } else {
            // Below API 23, only MIUI gets its own permission check; other systems show the window
            // directly.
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

    /**
     * Moves the task to the back without finishing, so the room stays joined while the floating
     * window is shown.
     */
    private fun showFloatWindow() {
        hasStart = false
        moveTaskToBack(false)
        // Places the window 103dp from the right and 252dp from the bottom. For example, on a
        // 1080px-wide screen at density 3, x is 1080 - 309 = 771.
        val width = ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 103f)
        val heigth = ScreenUtil.getScreenHeight(this) - ScreenUtil.dp2px(this, 252f)
        // Both click handlers dismiss by the "VideoFloat" tag set below. Tapping the call area
        // starts this activity again, and the close icon ends the call.
        EasyFloat.with(applicationContext)
            .setLayout(R.layout.float_video_layout) {
                it.findViewById<LinearLayout>(R.id.llCallType).setOnClickListener {
                    val intent = Intent(applicationContext, VideoCallActivity::class.java)
                    startActivity(intent)
                    EasyFloat.dismissAppFloat("VideoFloat")
                }
                it.findViewById<ImageView>(R.id.ivCloseCallFloatWindow).setOnClickListener {
                    finishCall()
                    EasyFloat.dismissAppFloat("VideoFloat")
                }
            }
            .setShowPattern(ShowPattern.ALL_TIME)
            .setSidePattern(SidePattern.RESULT_HORIZONTAL)
            .setLocation(width, heigth)
            .setGravity(Gravity.TOP or Gravity.LEFT)
            .setTag("VideoFloat")
            .setAppFloatAnimator(null)
            .show()
    }

    /**
     * Hides the system bars and pads the title bar so it is not covered.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .titleBar(mLlVideoCallTitleBar)
            .keyboardEnable(true)
            .hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    /**
     * Back keeps the call going in the floating window instead of closing the screen.
     */
    override fun onBackPressed() {
        startFloatWindow()
    }

    /**
     * The listener is registered and the audio route, microphone and preview are set up before
     * enterRoom, so entry callbacks reach trtcCloudListener.
     */
    private fun enterRoom() {
        TRTCCloudListenerHelper.add(trtcCloudListener)
        trtcCloud.setListener(TRTCCloudListenerHelper)
        trtcCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)
        trtcCloud.startLocalAudio()
        trtcCloud.startLocalPreview(true, mCvvVideoCallSelf)
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
    }

    /**
     * A room error closes the screen. Leaving the room or the remote user leaving sends a hang-up,
     * which does nothing if one was already sent, and then finishes.
     */
    private val trtcCloudListener = object : TRTCCloudListener() {

        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            super.onError(errCode, errMsg, extraInfo)
            Timber.i("onError $errCode $errMsg")
            finish()
        }

        override fun onEnterRoom(result: Long) {
            super.onEnterRoom(result)
            Timber.i("onEnterRoom $result")
        }

        override fun onExitRoom(reason: Int) {
            super.onExitRoom(reason)
            Timber.i("onExitRoom $reason")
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

        // Remote video is rendered only when it becomes available; when it is unavailable, the
        // hint is shown over the view.
        override fun onUserVideoAvailable(userId: String?, available: Boolean) {
            super.onUserVideoAvailable(userId, available)
            Timber.i("onUserVideoAvailable $userId $available")
            if (available) {
                trtcCloud.startRemoteView(userId, mCvvVideoCallOtherPeople)
            }
            mTvVideoCallOtherPeopleHint.visibility = if (available) View.GONE else View.VISIBLE
        }
    }

    private var task: Job? = null

    /**
     * Negative values are ignored. Remaining time is reported at zero and at each multiple of 5:
     * for example, 125 is reported and 124 is not. Any unfinished earlier report is cancelled, so
     * only the latest one is in flight.
     */
    internal fun postRemindTime(remindSecond: Int) {
        if (remindSecond < 0) {
            return
        }
        if (remindSecond == 0 || remindSecond % 5 == 0) {
            task?.run {
                if (isActive) cancel()
            }
            task = launch {
                ConsultOrderApi.getRemainSeconds(customMessage.orderId, remindSecond).await()
            }
        }
    }

    /**
     * Set by the first hangup call and read by onDestroy so the room is not left twice.
     */
    private var hasHungUp = false

    /**
     * Only the first call sends the hang-up message and leaves the room; later calls return at
     * once.
     */
    internal fun hangup() {
        if (hasHungUp) return
        hasHungUp = true
        IMCustomMessageController.hangup(customMessage)
        trtcCloud.exitRoom()
    }

    /**
     * Used by the hang-up button and the floating close icon. The finally block hangs up, shows
     * the toast and finishes even when the status request fails or is cancelled.
     */
    internal fun finishCall() {
        Timber.e("设置医生在线")
        // Hang-up waits until the online status request returns or fails.
        launch {
            try {
                DoctorApi.setOnlineStatus(true).await()
            } finally {
                hangup()
                showShortToast("已挂断，通话结束")
                finish()
            }
        }
    }

    /**
     * Seconds left on the order when the countdown starts; it stays 0 unless the await block
     * fetches it.
     */
    internal var totalTime = 0

    /**
     * Each tick adds one second and updates both labels. For example, with totalTime 600, the
     * first tick shows 599 remaining as "9分钟". At the 600th tick remaining is 0, so the countdown
     * stops, the call hangs up and a final report is sent for 0.
     */
    private fun showTimeCount() {
        if (mTimeRunnable != null) return
        mTimeCount = 0
        mTvVideoCallInterviewTime.text = getShowTime(mTimeCount)
        tvRemainingTime1.text = getShowRemainingTime(totalTime - mTimeCount)
        mTimeRunnable = Runnable {
            mTimeCount++
            if (mTvVideoCallInterviewTime != null) {
                runOnUiThread {
                    mTvVideoCallInterviewTime.text = getShowTime(mTimeCount)
                    tvRemainingTime1.text = getShowRemainingTime(totalTime - mTimeCount)
                    if (totalTime - mTimeCount <= 0) {
                        stopTimeCount()
                        hangup()
                        showShortToast("视频通话时间已用完")
                    }
                    postRemindTime(totalTime - mTimeCount)
                }
            }
            // The runnable reschedules itself every 1000 ms until stopTimeCount removes it.
            mTimeHandler!!.postDelayed(mTimeRunnable, 1000)
        }
        mTimeHandler!!.postDelayed(mTimeRunnable, 1000)
    }

    internal fun stopTimeCount() {
        // Clearing the runnable lets a later showTimeCount start a new loop.
        mTimeHandler!!.removeCallbacks(mTimeRunnable)
        mTimeRunnable = null
    }

    /**
     * Passes whole minutes and the leftover seconds to the format string: 125 gives 2 and 5.
     */
    internal fun getShowTime(count: Int) =
        getString(R.string.trtccalling_called_time_format, count / 60, count % 60)

    /**
     * Shows whole minutes once at least one minute is left, and seconds otherwise: 125 gives "2分钟"
     * and 45 gives "45秒".
     */
    internal fun getShowRemainingTime(count: Int): String {
        val min = count / 60
        val sec = count % 60
        return if (min > 0)
            "$min" + "分钟"
        else
            "$sec" + "秒"
    }

    /**
     * Only runs with a non-zero order ID. The order is begun before its remaining seconds are
     * fetched, and the countdown starts only after both calls succeed; otherwise there is no
     * countdown.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        Timber.e("awaitBlock")
        if (customMessage.orderId != 0L) {
            ConsultOrderApi.begin(customMessage.orderId.toString()).await()
            val order = ConsultOrderApi.getRemainSeconds(customMessage.orderId).await()
            totalTime = order.remainSeconds
            showTimeCount()
        }
    }

    /**
     * The observer is tied to this activity's lifecycle, so it stops when the screen is destroyed.
     */
    override fun initEventBus() {
        //设置在线
        LiveEventBus.get("5051", Any::class.java).observe(this, Observer<Any> {
            // On this event the doctor is marked online, then the screen is closed, even if that
            // request fails.
            launch {
                try {
                    DoctorApi.setOnlineStatus(true).await()
                    Timber.e("EVENT_SET_ONLINE_KEY")
                } finally {
                    finish()
                }
            }
        })
    }

    /**
     * Layout whose views are reached through the synthetic imports above.
     */
    override fun bindLayout() = R.layout.activity_video_call

    /**
     * Logs every close, whether it comes from callbacks, finishCall or the event bus.
     */
    override fun finish() {
        super.finish()
        Timber.e("finish")
    }
}
