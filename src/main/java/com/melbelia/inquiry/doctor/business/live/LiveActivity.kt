/*
 * Runs the broadcaster's side of a live consultation room: it streams the camera through a
 * TXLivePusher to the room's push URL and joins the room's IM group to chat. initData reads the
 * Live from the extras, logs into IM and then joins the group. initView builds the pusher, starts
 * pushing, fills the header and may start a per-minute course countdown on a background
 * HandlerThread. Incoming group messages and sent messages are added to mListData, the same list
 * the adapter shows. mPusherView is published through Constents so the floating-window service can
 * show it when the screen is minimized.
 */
package com.melbelia.inquiry.doctor.business.live

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.provider.Settings
import android.text.Html
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.request.CustomTimMessage
import com.melbelia.inquiry.doctor.api.response.Live
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.FloatVideoWindowService
import com.melbelia.inquiry.doctor.util.Constents
import com.melbelia.inquiry.doctor.util.JsonUtil
import com.melbelia.inquiry.doctor.util.KeyBoardUtils
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.ScreenUtil
import com.melbelia.inquiry.doctor.util.suspendedwindow.MEIZU
import com.melbelia.inquiry.doctor.util.suspendedwindow.MIUI
import com.melbelia.inquiry.doctor.util.suspendedwindow.PermissionUtils
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.melbelia.inquiry.doctor.view.ppw.SharePopupView
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.imageLoader
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.rtmp.ITXLivePushListener
import com.tencent.rtmp.TXLivePushConfig
import com.tencent.rtmp.TXLivePusher

import kotlinx.android.synthetic.main.activity_live.*

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import timber.log.Timber

//直播问诊间
class LiveActivity : CoroutineBaseActivity<Unit>() {
    /**
     * Read once when the activity is built; its txId and userSig are the IM login credentials used
     * in initData.
     */
    private val user: User = MMKVHelper.user
    /**
     * Assigned only when the extras carry a Live parcel, and read right after in initData, so a
     * missing parcel fails there with an uninitialized-property exception.
     */
    private lateinit var live: Live
    /**
     * Used in three places: to join the group, as the target of sent messages, and to drop
     * incoming messages from any other group.
     */
    private var groupId: String? = null
    /**
     * Toggled by switchPattern and passed to the floating-window service as the "isVoiceMode"
     * extra when the screen is minimized.
     */
    private var isVoiceMode = false

    //悬浮窗服务是否成功绑定
    private var mServiceBound = false
    /**
     * Posts the countdown runnable on mTimeHandlerThread's looper, so its delayed callbacks run
     * off the UI thread.
     */
    private var mTimeHandler: Handler? = null
    /**
     * Minutes counted since showTimeCount started; it is compared with totalTime on each tick.
     */
    private var mTimeCount = 0
    /**
     * Course length in whole minutes; the countdown ends the live once mTimeCount reaches it.
     */
    private var totalTime = 0
    private var mTimeRunnable: Runnable? = null

    //音视频推流相关控件
    private lateinit var mLivePusher: TXLivePusher
    /**
     * Built once in initView and reused when startPush creates a fresh pusher, so every pusher
     * gets the same settings.
     */
    private lateinit var mLivePushConfig: TXLivePushConfig

    private var screenUtil: ScreenUtil? = null
    private var mTimeHandlerThread: HandlerThread? = null

    //直播推流地址
    private var pushUrl: String? = null
    private val tag = "TIMMessageLive"
    /**
     * This same list instance is handed to the adapter below, so adding to it and calling
     * notifyDataSetChanged is enough to show a new message.
     */
    private var mListData: MutableList<CustomTimMessage> = ArrayList()
    /**
     * Starts false and is set true by stopPush; when true, startPush creates a new pusher instead
     * of reusing the stopped one.
     */
    private var isPush = false
    /**
     * The adapter's footerViewPosition is the scroll target after each new message.
     */
    private var adapter = MsgAdapter(mListData)
    private var isTeacher = false

    /**
     * Pending coroutine that hides the reward banner; it is cancelled before a new one starts, so
     * the banner always hides two seconds after the latest reward.
     */
    private var job: Job? = null

    companion object {
        private const val LIVE = "live"
        private const val IS_TEACHER = "isTeacher"
        /**
         * Leaves IS_TEACHER out of the bundle, so initData's getBoolean reads false and the screen
         * runs in its non-teacher mode.
         */
        fun start(live: Live) {
            val bundle = Bundle()
            bundle.putParcelable(LIVE, live)
            ActivityUtils.startActivity(bundle, LiveActivity::class.java)
        }

        fun start(live: Live, isTeacher: Boolean) {
            val bundle = Bundle()
            bundle.putParcelable(LIVE, live)
            bundle.putBoolean(IS_TEACHER, isTeacher)
            ActivityUtils.startActivity(bundle, LiveActivity::class.java)
        }

        /**
         * Shared across instances: set true in onResume and cleared in startVideoService and
         * onDestroy, so it is true only while this screen was last resumed and not since minimized
         * or destroyed.
         */
        var hasStart = false
    }

    override fun onResume() {
        super.onResume()
        hasStart = true
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
        }

    /**
     * Does nothing when extras is null, leaving live, pushUrl and groupId unset for initView.
     */
    override fun initData(extras: Bundle?) {
        extras?.let {
            it.getParcelable<Live>(LIVE)?.let {
                live = it
            }
            pushUrl = live.pushUrl
            groupId = live.groupId
            // Login is asynchronous, and joinGroup is only called from its success callback, so
            // joining never runs before login. A failure at either step is only logged, and the
            // live keeps pushing without chat. groupId!! throws if the Live had no group id.
            launch {
                V2TIMManager.getInstance().login(
                    user.txId,
                    user.userSig,
                    object : V2TIMCallback {
                        override fun onSuccess() {
                            Timber.e("腾讯云登录成功")
                            V2TIMManager.getInstance().joinGroup(
                                groupId!!, "", object : V2TIMCallback {
                                    override fun onSuccess() {
                                        Timber.e("加入直播间群聊成功$groupId")
                                    }

                                    override fun onError(code: Int, desc: String) {
                                        Timber.e("加入直播间群聊失败：$code$desc")
                                    }
                                })
                        }

                        override fun onError(code: Int, desc: String) {
                            Timber.e("腾讯云登录失败：code$code  desc$desc")
                        }
                    })
            }

            // Read after the login coroutine is launched; the login callbacks do not use it.
            isTeacher = it.getBoolean(IS_TEACHER)
        }
        //软键盘默认隐藏，弹出时内容区域resize
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        //保持屏幕常亮
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Window flags and the no-title feature are set here, before initView populates the
        // layout.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        ) //全屏

    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()//透明状态栏
            .statusBarDarkFont(true)//设置黑色的字体
            .keyboardEnable(true)//解决软键盘与底部输入框冲突问题
            .navigationBarEnable(false)  //设置是否可以修改“导航栏”颜色
            .init()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A dedicated thread carries the minute-by-minute ticks; the UI work they trigger is sent
        // back through runOnUiThread.
        mTimeHandlerThread = HandlerThread("time-count-thread")
        mTimeHandlerThread!!.start()
        mTimeHandler = Handler(mTimeHandlerThread!!.looper)
        screenUtil = ScreenUtil(this)
        recyclerView.apply {
            layoutManager =
                LinearLayoutManager(this@LiveActivity).apply { orientation = RecyclerView.VERTICAL }
            adapter = this@LiveActivity.adapter
        }
        //---------------------------------视频推流相关---------------------------------
        mLivePushConfig = TXLivePushConfig()
        // Zoom, echo cancellation and hardware-encoding options are set on the config before it is
        // handed to the pusher.
        mLivePushConfig.setEnableZoom(true)
        mLivePushConfig.enableAEC(true)
        mLivePushConfig.setHardwareAcceleration(1)
        mLivePushConfig.enableVideoHardEncoderMainProfile(true)
        // drawableToBitmap converts the drawable, because the pause image must be a Bitmap; it is
        // null if the drawable cannot be loaded.
        mLivePushConfig.setPauseImg(
            getDrawable(R.drawable.bg_gary1)
                ?.let { drawableToBitmap(it) }) //设置后台推流的图片
        // Order matters here: config, then listener, then camera preview, then startPush, which
        // publishes the view and starts the stream on this same pusher.
        mLivePusher = TXLivePusher(this)
        mLivePusher.setConfig(mLivePushConfig) //设置 LivePusher 的回调
        mLivePusher.setPushListener(object : ITXLivePushListener {
            override fun onPushEvent(i: Int, bundle: Bundle?) {
                // Either of these two event codes is treated as a lost network: a toast, event
                // "2029", and finish, after which onDestroy stops the push.
                if (i == -1307 || i == -1313) {
                    showShortToast("网络已断开")
                    LiveEventBusHelper.postEvent("2029")
                    finish()
                }
            }

            override fun onNetStatus(bundle: Bundle?) {}
        })
        mLivePusher.startCameraPreview(mPusherView)
        // Keeps startPush from building a second pusher, because this one already has its preview
        // running.
        isPush = false
        startPush()



        imageLoader.with {
            url = live.doctor.avatar
            placeholder = R.color.placeholder
        }.into(ivAvatar)

        tvNameLive.text = live.doctor.name
        // This text is parsed back by the join and leave handlers, which split it on "人", so the
        // "N人" format must be kept.
        tvPeopleNumber.text = "${live.audienceCount}人"

        // Only teachers see the course panel and get the automatic end-of-course countdown.
        if (isTeacher) {
            clCourse.visibility = VISIBLE
            tvCourseTime.text = "课程时间：" + live.startTime + "  " + live.endTime
            tvCourseCategory.text="课程目录："+live.name

            // Both times must match this pattern, or parse throws and initView fails. For example,
            // a start of 10:00:00 and an end of 11:30:00 on the same day are 5,400,000 ms apart,
            // so diff = 5,400,000 / 1000 / 60 = 90.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = simpleDateFormat.parse(live.startTime)
            val date2 = simpleDateFormat.parse(live.endTime)
            val date3 = Date()
            val calendar = GregorianCalendar()
            val calendar2 = GregorianCalendar()
            val calendar3 = GregorianCalendar()
            calendar.time = date
            calendar2.time = date2
            calendar3.time = date3
            // Integer division drops partial minutes: 90 minutes 59 seconds gives 90.
            diff = (calendar2.timeInMillis - calendar.timeInMillis) / 1000 / 60

            tvCourseTime2.text = "课程时间(分钟)：" + diff
            // 当前时间与结束时间差值
            val long_difF1 =
                (calendar3.timeInMillis - calendar2.timeInMillis)
            // Now minus end is ≤ 0 while the course has not ended; the countdown then starts with
            // totalTime set to the full course length diff.
            if (long_difF1 <= 0) {
                totalTime = diff.toInt()
                showTimeCount()
            }
        }

        // Only the text path of the input layout is used, so the voice and "more" buttons are
        // hidden.
        chat_input_layout.mAudioInputSwitchButton.visibility = View.GONE
        chat_input_layout.mMoreInputButton.visibility = View.GONE
        // sendMessage reads the input before the layout hides; the text itself is cleared only
        // when sending succeeds.
        chat_input_layout.mSendTextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendMessage()
                chat_input_layout.visibility = View.GONE
                chat_input_layout.hideSoftInput()
            }

        })

        initListener()

        // Each listed view is routed through the debounced handler into onDebouchingClick instead
        // of a plain click listener.
        applyDebouchingClickListener(
            debouchingClick,
            ivBack,
            ivClose,
            ivChange,
            ivCamera,
            ivScreen,
            tvScreen,
            tvInput,
            ivShare
        )
    }

    /**
     * The message listener added here is removed in onDestroy. The input-layout observer only
     * shows the layout when it opens and does nothing when it closes.
     */
    private fun initListener() {
        V2TIMManager.getInstance().addSimpleMsgListener(tmiListener)
        screenUtil!!.observeInputlayout(chat_input_layout, object : ScreenUtil.OnInputActionListener {
            override fun onOpen() {
                chat_input_layout.visibility = View.VISIBLE
            }

            override fun onClose() {
            }
        })
    }

    private var diff: Long = 0

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap. It uses ARGB_8888 when the
     * drawable is not opaque, keeping transparency, and RGB_565 otherwise. A drawable without a
     * positive intrinsic width and height makes createBitmap throw.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(
            0,
            0,
            drawable.intrinsicWidth,
            drawable.intrinsicHeight
        )
        drawable.draw(canvas)
        return bitmap
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            ivBack -> {
                showLiveWindow()
            }
            ivClose -> {
                // On confirmation, event "2029" is posted and the activity finishes; onDestroy
                // then stops the push and leaves the listener and timer.
                PopupViewHelper.showConfirmPopupView(this, "当前正在直播，是否结束直播？") {
                    launch {
                        if (isTeacher) {
                            LiveEventBusHelper.postEvent("2029")
                        } else {
                            LiveEventBusHelper.postEvent("2029")
                        }
                        finish()
                    }
                }

            }
            ivChange -> {
                switchPattern()
            }
            ivCamera -> {
                switchCamera()
            }
            ivScreen,
            tvScreen -> {
                showLiveWindow()
            }
            tvInput -> {
                chat_input_layout.visibility = VISIBLE
                chat_input_layout.showSoftInput()
            }
            ivShare -> {
                // Teachers open the share popup with type 1 and others with type 2, both for this
                // live's id.
                rxLifeScope.launch {
                    if (isTeacher) {
                        PopupViewHelper.show(
                            this@LiveActivity, SharePopupView(
                                this@LiveActivity,
                                1,
                                live.id,
                                live
                            )
                        )
                    } else {
                        PopupViewHelper.show(
                            this@LiveActivity, SharePopupView(
                                this@LiveActivity,
                                2,
                                live.id,
                                live
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Moves the task to the background, publishes mPusherView through Constents so the service can
     * take it, and binds the service with the voice-mode flag. mServiceBound keeps bindService's
     * result, so onRestart and onDestroy unbind only after a successful bind.
     */
    private fun startVideoService() {
        hasStart = false
        //直播转小窗口
        moveTaskToBack(true)
        Constents.mTxCloudVideoView = mPusherView
        val intent = Intent(this, FloatVideoWindowService::class.java)
        intent.putExtra("isVoiceMode", isVoiceMode)
        mServiceBound = bindService(intent, mVideoCallServiceConnection, BIND_AUTO_CREATE)
    }

    private val mVideoCallServiceConnection: ServiceConnection = object : ServiceConnection {
        // The cast requires the service to return FloatVideoWindowService.MyBinder; any other
        // binder throws ClassCastException.
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            (service as FloatVideoWindowService.MyBinder).service
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    /**
     * Runs when returning from the minimized state. It first unbinds the floating-window service,
     * then moves the GL surface view back into mTxCloudVideoView, so the preview shows in this
     * activity again.
     */
    override fun onRestart() {
        super.onRestart()
        if (mServiceBound) {
            //1. 实现返回时替换 view 的逻辑。当回到已有的 videoActivity 时 服务中pop出该 view
            unbindService(mVideoCallServiceConnection)
            mServiceBound = false
        }

        //2. 实现返回时已有的 videoActivity的视频连接需要继续连通画面
        val mTxCloudVideoView = Constents.mTxCloudVideoView
        // The surface view can belong to one parent only, so it is detached from whatever
        // container holds it before being re-added.
        if (mTxCloudVideoView.getGLSurfaceView().parent != null) {
            val parent = mTxCloudVideoView.getGLSurfaceView().parent as ViewGroup
            parent.removeView(mTxCloudVideoView.getGLSurfaceView())
            mTxCloudVideoView.addVideoView(mTxCloudVideoView.getGLSurfaceView()!!)
        }
    }

    private val context: Context
        private get() = this

    /**
     * On API 23 and above, a missing overlay permission shows a toast and opens the overlay
     * settings screen; on MEIZU's Flyme the intent carries no package Uri. With the permission
     * granted, the service starts. Below API 23, only MIUI ROMs check PermissionUtils and
     * otherwise call MIUI.req; all other ROMs start the service directly.
     */
    private fun showLiveWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先判断是否有悬浮窗权限
            if (!Settings.canDrawOverlays(context)) {
                Toast.makeText(
                    getApplicationContext(),
                    "请开启悬浮窗权限",
                    Toast.LENGTH_LONG
                ).show()
                if (MEIZU.isMeizuFlymeOS()) {
                    startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION),
                        0
                    )
                } else {
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())
                        ), 0
                    )
                }
            } else {
                startVideoService()
            }
        } else {
            if (!MIUI.rom()) {
                startVideoService()
            } else { //手机型号为小米时需要做权限判断
                if (PermissionUtils.hasPermission(context)) { //权限申请成功
                    startVideoService()
                } else {
                    MIUI.req(context)
                }
            }
        }
    }

    private fun showLiveWindow1() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先判断是否有悬浮窗权限
            if (!Settings.canDrawOverlays(context)) {
                Toast.makeText(
                    getApplicationContext(),
                    "请开启悬浮窗权限",
                    Toast.LENGTH_LONG
                ).show()
                if (MEIZU.isMeizuFlymeOS()) {
                    startActivityForResult(
                        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION),
                        0
                    )
                } else {
                    startActivityForResult(
                        Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())
                        ), 0
                    )
                }
            } else { //暂停推流后改为录屏推流
                mLivePusher.pausePusher()
                mLivePusher.stopCameraPreview(true)
                mLivePusher.startScreenCapture()
                mLivePusher.resumePusher()
            }
        } else {
            if (!MIUI.rom()) { //暂停推流后改为录屏推流
                mLivePusher.pausePusher()
                mLivePusher.stopCameraPreview(true)
                mLivePusher.startScreenCapture()
                mLivePusher.resumePusher()
            } else { //手机型号为小米时需要做权限判断
                if (PermissionUtils.hasPermission(context)) { //权限申请成功
                    //先暂停推流
                    mLivePusher.pausePusher()
                    //再关闭摄像头预览
                    mLivePusher.stopCameraPreview(true)
                    //再开启录屏
                    mLivePusher.startScreenCapture()
                    //继续推流
                    mLivePusher.resumePusher()
                } else {
                    MIUI.req(context)
                }
            }
        }
    }

    //开始推流
    private fun startPush() {
        // After stopPush the old pusher has stopped its preview, so a new one is created with the
        // saved config and its preview restarted on mPusherView.
        if (isPush) {
            mLivePusher = TXLivePusher(this)
            mLivePusher.setConfig(mLivePushConfig)
            mLivePusher.startCameraPreview(mPusherView)
        }
        Constents.mTxCloudVideoView = mPusherView
        // startPusher returns a code; -5 gets the license-check toast, and every other value is
        // only logged.
        val ret = mLivePusher.startPusher(pushUrl)

        timber.log.Timber.e("11: %s", "ret：$ret")
        if (ret == -5) {
            timber.log.Timber.e("11: %s", "startRTMPPush: license 校验失败")
            showShortToast("startRTMPPush: license 校验失败")
        }
        // Only non-teachers post event "2028" after the push starts.
        if (!isTeacher) {
            LiveEventBusHelper.postEvent("2028")
        }
    }

    //停止推流
    private fun stopPush() {
        // Stopping both pushing and preview leaves isPush true, so the next startPush rebuilds the
        // pusher.
        mLivePusher.stopPusher()
        mLivePusher.stopCameraPreview(true)
        isPush = true
        showShortToast("已停止推流")
    }

    //切换前后置摄像头
    private fun switchCamera() {
        // The button label is the only record of which camera is active. Both branches flip the
        // camera the same way and only swap the label, so the label must start out matching the
        // real camera.
        if (tvCamera.text == "切换后置") {
            mLivePusher.switchCamera()
            tvCamera.text = "切换前置"
        } else {
            mLivePusher.switchCamera()
            tvCamera.text = "切换后置"
        }
    }

    //切换直播模式（语音，视频）
    private fun switchPattern() {
        // The label doubles as the mode state. Voice mode pauses the pusher and shows flTip; video
        // mode resumes it and hides flTip.
        if (tvChange.text == "切换语音") {
            isVoiceMode = true
            flTip.visibility = VISIBLE
            mLivePusher.pausePusher()
            tvChange.text = "切换视频"
        } else {
            isVoiceMode = false
            flTip.visibility = GONE
            mLivePusher.resumePusher()
            tvChange.text = "切换语音"
        }
    }

    override fun initEventBus() {
        // Any "2041" event minimizes the live the same way the back button does; observing with
        // this activity ties the subscription to its lifecycle.
        LiveEventBus.get("2041", String::class.java).observe(this, Observer<String> {
            showLiveWindow()
        })
    }

    override fun bindLayout() = R.layout.activity_live

    /**
     * Blank or whitespace-only input is rejected. Otherwise it builds a "CustomCmdMsg" whose data
     * cmd is "1", the value the receive listener shows as a chat line. It serializes the message
     * to UTF-8 JSON bytes and sends it to groupId, passing 2 as the priority argument.
     */
    private fun sendMessage() {
        val mTextInput = chat_input_layout.mTextInput
        val input = mTextInput.text.toString()

        // Empty or whitespace-only text is rejected.
        if (input.isBlank()) {
            showShortToast("消息不能为空")
            return
        }

        val customMessage = CustomTimMessage()
        customMessage.cmd = "CustomCmdMsg"
        customMessage.data = CustomTimMessage.MessageData().apply {
            msg = input
            nickName = live.doctor.name
            userName = live.doctor.name
            headPic = live.doctor.avatar
            cmd = "1"

        }
        timber.log.Timber.e("发送的消息：$customMessage")
        val jsonMessage = JsonUtil.toJson(customMessage).toByteArray(charset("utf-8"))
        V2TIMManager.getInstance().sendGroupCustomMessage(
            jsonMessage,
            groupId,
            2,
            object : V2TIMSendCallback<V2TIMMessage?> {
                override fun onSuccess(message: V2TIMMessage?) {
                    Timber.e("发送自定义消息成功")
                    // The JSON bytes were already sent, so renaming the sender to "我" changes only
                    // the local copy added to the list.
                    customMessage.data?.userName = "我"
                    mListData.add(customMessage)
                    adapter.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(adapter.footerViewPosition)
                    // Clearing the input only on success keeps the text for a retry when sending
                    // fails.
                    mTextInput.setText("")
                }

                override fun onProgress(progress: Int) {}
                override fun onError(code: Int, errs: String) {
                    Timber.e("发送自定义消息失败 code: $code errs: $errs")
                }
            })
    }

    /**
     * Back closes the open chat input first; otherwise it minimizes the live into the floating
     * window instead of finishing.
     */
    override fun onBackPressed() {
        if (chat_input_layout.visibility == VISIBLE) {
            chat_input_layout.visibility = GONE
        } else {
            showLiveWindow()
        }
    }

    /**
     * Teardown stops the push and removes the IM listener. Quitting the timer thread drops any
     * pending tick, and the floating-window service is unbound only if bindService succeeded.
     */
    override fun onDestroy() {
        hasStart = false
        // 关闭键盘
        KeyBoardUtils.hideSoftKeyboard(this)
        stopPush()
        V2TIMManager.getInstance().removeSimpleMsgListener(tmiListener)
        if (mTimeHandlerThread != null) mTimeHandlerThread!!.quit()
        if (mServiceBound) {
            unbindService(mVideoCallServiceConnection)
        }
        super.onDestroy()
    }

    //每分钟计时一次，课程时长用完后结束直播
    private fun showTimeCount() {
        if (mTimeRunnable != null) {
            return
        }
        mTimeCount = 0
        if (mTimeRunnable == null) {
            mTimeRunnable = object : Runnable {
                override fun run() {
                    mTimeCount++
                    if (tvCourseTime3 != null) {
                        runOnUiThread {
                            if (totalTime - mTimeCount <= 0) {
                                stopTimeCount()
                                if (isTeacher) {
                                    LiveEventBusHelper.postEvent("2029")
                                    showShortToast("课程已结束")
                                    finish()
                                }
                            }
                        }
                    }
                    mTimeHandler!!.postDelayed(mTimeRunnable, (1000 * 60).toLong())
                }
            }
        }
        mTimeHandler!!.postDelayed(mTimeRunnable, (1000 * 60).toLong())
    }

    /**
     * Removes the pending tick and clears the runnable, so a later showTimeCount can schedule a
     * new countdown.
     */
    private fun stopTimeCount() {
        mTimeHandler!!.removeCallbacks(mTimeRunnable)
        mTimeRunnable = null
    }


    /**
     * Drops messages from other groups and decodes the payload as UTF-8 JSON. "1" and empty cmds
     * are chat lines; "2" and "3" are joins and leaves that adjust the audience count; "300" shows
     * the reward banner. Any other cmd, or null data, is ignored.
     */
    private val tmiListener: V2TIMSimpleMsgListener = object : V2TIMSimpleMsgListener() {
        override fun onRecvGroupCustomMessage(
            msgID: String,
            groupID: String,
            sender: V2TIMGroupMemberInfo,
            customData: ByteArray
        ) {
            super.onRecvGroupCustomMessage(msgID, groupID, sender, customData)
            if (groupID != groupId) {
                return
            }
            val customMsg = String(customData, Charset.forName("UTF-8"))
            val tIMMessage: CustomTimMessage =
                JsonUtil.fromJson(customMsg, CustomTimMessage::class.java)
            Timber.e("接收到自定义消息：$customMsg")
            when (tIMMessage.data?.cmd) {
                "1" -> {
                    Timber.e("收到普通消息: %s", tIMMessage.toString())
                    mListData.add(tIMMessage)
                    adapter.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(adapter.footerViewPosition)
                }
                "" -> {
                    Timber.e("收到普通消息: %s", tIMMessage.toString())
                    mListData.add(tIMMessage)
                    adapter.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(adapter.footerViewPosition)
                }
                "2" -> run {
                    Timber.e("收到进入房间通知: %s", "111")
                    val people = tvPeopleNumber.text
                    // For example, "12人" splits to "12", so a join shows "13人". Text that is not a
                    // number before "人" makes toInt throw.
                    val currentNum = people.split("人")[0]
                    var peopleCount: Int = currentNum.toInt() + 1
                    tvPeopleNumber.text = "${peopleCount}人"
                    mListData.add(tIMMessage)
                    adapter.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(adapter.footerViewPosition)
                }
                "300" -> run {
                    Timber.e("打赏通知: %s", "111")
                    val reward = tIMMessage.data?.userName + "  "
                    // The sender name is shown in a colored font tag and msg as the amount after
                    // "打赏了￥".
                    tvReward.text = Html.fromHtml(
                    "<font color='#B7472A'>$reward</font>" + "打赏了￥" + "${tIMMessage.data?.msg}" )
                    tvReward.visibility=View.VISIBLE
                    job?.cancel()
                    // The coroutine hides the banner after 2000 ms unless a newer reward cancels
                    // it first.
                    job= launch {
                        delay(1000*2)
                        tvReward.visibility=View.GONE
                    }
                }
                "3" -> run {
                    Timber.e("退出房间通知: %s", "111")
                    val people = tvPeopleNumber.text
                    val currentNum = people.split("人")[0]
                    var peopleCount: Int = currentNum.toInt() - 1
                    // Keeps the count from going negative: a leave read from "0人" gives -1, which
                    // is reset to 0.
                    if (peopleCount < 0) {
                        peopleCount = 0;
                    }
                    tvPeopleNumber.text = "${peopleCount}人"
                    mListData.add(tIMMessage)
                    adapter.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(adapter.footerViewPosition)

                }
            }
        }
    }


}
