/*
 * Hosts the main screen: five tab fragments switched by a bottom tab bar, plus background work
 * tied to this activity's lifecycle. On start it reports the device's city to DoctorApi from an
 * AMap fix, and it turns incoming IM messages into system notifications. New messages and several
 * LiveEventBus keys call againDoBusiness, which reruns getAwaitBlock to refresh the badges on tabs
 * 0 and 4. onResume starts CallService and reopens call or live screens whose hasStart flags are
 * set. onDestroy removes the IM listener and location client added in onCreate and initView.
 */
package com.melbelia.inquiry.doctor.business

import android.app.Notification
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View

import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.rxLifeScope

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.SystemMessageApi
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.app.AppHelper
import com.melbelia.inquiry.doctor.business.course.HeritageWithTeachersFragment
import com.melbelia.inquiry.doctor.business.live.LiveActivity
import com.melbelia.inquiry.doctor.business.live.MyLiveFragment
import com.melbelia.inquiry.doctor.business.mine.MessageCenterActivity
import com.melbelia.inquiry.doctor.business.mine.MineFragment
import com.melbelia.inquiry.doctor.business.pharmacy.PharmacyFragment
import com.melbelia.inquiry.doctor.business.workbench.WorkbenchFragment
import com.melbelia.inquiry.doctor.trtc.ui.AudioCallActivity
import com.melbelia.inquiry.doctor.trtc.ui.VideoCallActivity
import com.melbelia.inquiry.doctor.util.BadgeUtil
import com.melbelia.inquiry.doctor.util.JGPushHelper
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.pelvatro.base.component.showHideFragment
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.pelvatro.base.coroutine.launch
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzf.easyfloat.EasyFloat
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import rxhttp.async
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.await

import timber.log.Timber

class MainActivity : CoroutineBaseActivity<Any>() {

    /**
     * Null until initView builds it; the tab callback dereferences it with !!, so tab changes must
     * not fire before initView runs.
     */
    private var fragments: Array<Fragment>? = null

    private var locationClient: AMapLocationClient? = null

    /**
     * Read once when the activity is constructed, so a later login is not reflected in this field.
     */
    private val user: User = MMKVHelper.user

    companion object {
        /**
         * Set to true on every onResume and never cleared here.
         */
        var hasStart = false
        fun start() {
            ActivityUtils.startActivity(MainActivity::class.java)
        }
    }

    override fun initData(bundle: Bundle?) {
        // A blank id registers no push alias.
        if (user.id.isNotBlank()) JGPushHelper.setAlias(this, user.id)
    }

    override fun getEnableRepeatDoBusiness() = true

    override fun initView(bundle: Bundle?) {
        fragments = arrayOf(
            WorkbenchFragment.newInstance(),
            PharmacyFragment.newInstance(false),
            HeritageWithTeachersFragment.newInstance(),
            MyLiveFragment.newInstance(),
            MineFragment.newInstance()

        )

        // 底部导航条处理
        mDtlMainTab.configTabLayoutConfig {
            // The tab index maps directly to the fragments array order, so tab 4 is MineFragment
            // and tab 0 is WorkbenchFragment.
            setOnSelectViewChange { _, _, _, _ ->
                showHideFragment(
                    R.id.mFlMainContainer,
                    fragments!![mDtlMainTab.currentItemIndex],
                    *fragments!!
                )
            }
            // Yields true only for tabs after the first, and only when
            // AppHelper.jumpIfNotLoggedIn() returns true; the first tab is never gated.
            setOnSelectItemView { _, index, _, _ ->
                index > 0 && AppHelper.jumpIfNotLoggedIn()
            }
        }
        mDtlMainTab.setCurrentItem(0)

        val mLocationClient = AMapLocationClient(applicationContext)
        locationClient = mLocationClient

        //设置定位监听
        mLocationClient.setLocationListener { aMapLocation ->
            aMapLocation?.apply {
                // AMap reports success as error code 0.
                if (aMapLocation.errorCode == 0) {
                    //可在其中解析aMapLocation获取相应内容。
                    if (AppHelper.isLoggedIn()) {
                        Timber.e("it.latitude: ${aMapLocation.latitude} it.longitude:${aMapLocation.longitude} it.city:${aMapLocation.city}")
                        // The two calls run in sequence because the id returned by getCityDetail
                        // is the argument to setCity.
                        launch {
                            val cityDetail = DoctorApi.getCityDetail(aMapLocation.city).await()
                            DoctorApi.setCity(cityDetail.id).await()
                        }
                    }
                } else {
                    Timber.e(
                        "AmapError, location Error, ErrCode:"
                                + aMapLocation.errorCode + ", errInfo:"
                                + aMapLocation.errorInfo
                    )

                }
            }

        }

// 设置定位场景，目前支持三种场景（签到、出行、运动，默认无场景）
        val option = AMapLocationClientOption()
        // The same option object is later given high-accuracy mode and applied again, so the
        // client ends up with both the sign-in purpose and that mode.
        option.locationPurpose =
            AMapLocationClientOption.AMapLocationPurpose.SignIn
        mLocationClient.setLocationOption(option)
// 设置场景模式后最好调用一次stop，再调用start以保证场景模式生效
        mLocationClient.stopLocation()
        mLocationClient.startLocation()
        // A second startLocation follows so the newly applied mode takes effect.
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy

        mLocationClient.setLocationOption(option)
        mLocationClient.startLocation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removeIMEventListener in onDestroy; without that removal the listener would
        // keep this activity alive.
        TUIKit.addIMEventListener(imEventListener)
    }

    private val imEventListener = object : IMEventListener() {
        override fun onNewMessage(msg: V2TIMMessage?) {
            super.onNewMessage(msg)
            Timber.e("收到信息: %s", msg)
            onClick(msg)
            // Refreshes the tab badges so a new chat message shows up in the unread count.
            againDoBusiness()
        }
    }


    /**
     * Posts a system notification for an incoming IM message; own messages and custom-element
     * messages produce none.
     */
    fun onClick(message: V2TIMMessage?) {
        if (message?.isSelf == true || message?.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM){
            return
        }
        // The message!! holds because a null message reaches this line only when neither
        // early-return test matched.
        val text = when (message!!.elemType) {
            V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                "${message.nickName}: ${message.textElem?.text}"

            }
            else -> "${message.nickName}: 给你发送了一条消息"
        }
        // With an avatar URL, the notification waits for the avatar bitmap download; otherwise it
        // posts at once with the launcher icon as the large image.
        if (message.faceUrl != null && !message.faceUrl.isNullOrBlank()) {
            // rxLifeScope ties the download to this activity's lifecycle.
            rxLifeScope.launch {
                val bitmap = RxHttp.get(message.faceUrl).asBitmap<Bitmap>().await()
                NotificationUtils.instance(this@MainActivity).apply {
                    val intent = Intent(baseContext, MessageCenterActivity::class.java)
                    val notification: NotificationCompat.Builder =
                        getNotification("全民中医", text)
                    notification.setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(bitmap)
                        .setContentIntent(createIntent(intent))
                    val notify: Notification = notification.build()
                    // The id is the current time in whole seconds, so a second message within the
                    // same second reuses the id and replaces the earlier notification.
                    manager.notify((System.currentTimeMillis() / 1000).toInt(), notify)
                }
            }
        } else {
            NotificationUtils.instance(this@MainActivity).apply {
                val intent = Intent(baseContext, MessageCenterActivity::class.java)
                val notification: NotificationCompat.Builder = getNotification("全民中医", text)
                notification.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    .setContentIntent(createIntent(intent))
                val notify: Notification = notification.build()
                manager.notify((System.currentTimeMillis() / 1000).toInt(), notify)
            }
        }


    }


    override fun initEventBus() {


        LiveEventBus.get("2021", String::class.java)
            .observe(this@MainActivity) {
                // Every message on this key signs the user out; only the toast is suppressed when
                // the text equals the login-prompt string.
                if (it != "请先登录！") {
                    showShortToast(it)
                }

                JGPushHelper.deleteAlias(this@MainActivity, 1)
                AppHelper.signOutAndJumpLoginActivity()
            }
        LiveEventBus.get("2033", Any::class.java)
            .observe(this@MainActivity) {
                launch {
                    // Waits 500 ms before selecting tab 4.
                    delay(500)
                    mDtlMainTab.setCurrentItem(4)
                }

            }

        LiveEventBus.get("5051", Any::class.java)
            .observe(this@MainActivity) {
                launch {
                    DoctorApi.setOnlineStatus(true).await()
                }
            }


        // This key and the next two all rerun getAwaitBlock to refresh the badges.
        LiveEventBus.get("2043", Any::class.java).observe(this@MainActivity) {
            againDoBusiness()
        }

        LiveEventBus.get("2039", Any::class.java).observe(this@MainActivity) {
            againDoBusiness()
        }
        LiveEventBus.get("2040", Any::class.java).observe(this@MainActivity) {
            againDoBusiness()
        }
    }

    /**
     * Does nothing when logged out. Otherwise tab 0's badge sums five pending counts from myInfo.
     * For example 2 clinics, 0 free clinics, 1 prescription, 0 after-sale and 0 comments gives
     * "3"; a total of 0 clears the badge.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Any {
        return {
            if (AppHelper.isLoggedIn()) {
                val user = DoctorApi.myInfo.async(this).await()
                val i =
                    user.unHandleClinicCount + user.unHandleFreeClinicCount + user.unHandlePrescriptionCount + user.unHandleAfterSaleCount + user.commentCount

                if (i > 0) {
                    mDtlMainTab.updateTabBadge(0, i.toString())
                } else {
                    mDtlMainTab.updateTabBadge(0, null)
                }

                // Tab 4 counts unread messages only in conversations whose peer starts with
                // "user_" or "customer_service", then adds the system-message unread count.
                val conversationList = TIMManager.getInstance().conversationList
                var count = 0L
                for (conversation in conversationList) {
                    if (conversation.peer.startsWith("user_") || conversation.peer.startsWith("customer_service")) {
                        count += conversation.unreadMessageNum
                    }
                }
                val message = SystemMessageApi.getRecentMessage().await()
                if (count + message.unReadCount > 0) {
                    mDtlMainTab.updateTabBadge(4, (count + message.unReadCount).toString())
                } else {
                    mDtlMainTab.updateTabBadge(4, null)
                }


            }

        }
    }

    override fun onResume() {
        super.onResume()

        launch {
            if ( !AppHelper.isLoggedIn()) {
                return@launch
            }
            Timber.e("启动CallService")
            // CallService starts 1000 ms after resume, and only for a logged-in user.
            delay(1000)
            CallService.start(this@MainActivity)

            if (AudioCallActivity.hasStart){
                delay(500)
                // A NEW_TASK flag is set because the launch uses applicationContext; each flagged
                // screen is relaunched after a further 500 ms and its floating window is
                // dismissed.
                val audio= Intent(applicationContext, AudioCallActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(audio)
                EasyFloat.dismissAppFloat("AudioFloat")
            }
            if (VideoCallActivity.hasStart){
                delay(500)
                val video=Intent(applicationContext, VideoCallActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(video)
                EasyFloat.dismissAppFloat("VideoFloat")
            }
            if (LiveActivity.hasStart){
                delay(500)
                val live=Intent(applicationContext, LiveActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(live)
                EasyFloat.dismissAppFloat("VideoFloat")
            }
        }
        // Runs right away, without waiting for the coroutine above.
        hasStart = true
        BadgeUtil.resetBadgeCount(this)

    }

    override fun bindLayout(): Int {
        return R.layout.activity_main
    }

    override fun onDestroy() {
        TUIKit.removeIMEventListener(imEventListener)
        // The client is stopped before it is destroyed and then dropped, so later calls through
        // locationClient do nothing.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
        super.onDestroy()
        Timber.e("销毁MainActivity")

        // Runs after super.onDestroy, so CallService stops whenever this activity is destroyed.
        CallService.stop(this)
    }

    /**
     * Holds the time in milliseconds of the last back press that showed the exit hint; starts at
     * 0.
     */
    private var backPressed: Long = 0//退出的初始时间
    private val timeInterval = 2000//2秒内连续按返回键才退出应用

    override fun onBackPressed() {
        // Exits only if this press comes within 2000 ms of the last hint. With a hint at 10000 ms,
        // a press at 11500 exits, while a press at 12500 shows the hint again and resets the time.
        if (backPressed + timeInterval > System.currentTimeMillis()) {
            super.onBackPressed()
        } else {
            ToastUtils.showShort("再次点击返回键退出")
            backPressed = System.currentTimeMillis()

        }
    }

    /**
     * Clicks routed through the base class need no handling here.
     */
    override fun onDebouchingClick(view: View) {}
}
