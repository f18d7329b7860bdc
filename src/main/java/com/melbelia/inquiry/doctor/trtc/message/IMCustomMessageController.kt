/*
 * Runs one-to-one audio and video call signalling for the app: call actions travel as JSON custom
 * IM messages, and a TRTC listener reacts to room entry, exit and errors. The app calls onCreate
 * first. Outgoing calls start in createOutgoingDialingRequest, while incoming action messages go
 * through onNewComingCall, which answer, refuse, cancel and hangup then act on. All paths share
 * the state code in currentVideoCallStatus, the active call in onlineCall, the sticky peer id and
 * one Handler that holds at most one pending ring timeout. Each timeout post is preceded by
 * removeCallbacksAndMessages(null), and dismissDialing also clears it, so any state change that
 * closes the dialing screen cancels the timer.
 */
package com.melbelia.inquiry.doctor.trtc.message

import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.melbelia.inquiry.doctor.trtc.IMCustomMessage
import com.melbelia.inquiry.doctor.trtc.IMVideoCallAction
import com.melbelia.inquiry.doctor.trtc.InquiryType
import com.melbelia.inquiry.doctor.trtc.TRTCCloudListenerHelper
import com.melbelia.inquiry.doctor.trtc.base.AvatarChatInfo
import com.melbelia.inquiry.doctor.trtc.toIMVideoCallAction
import com.melbelia.inquiry.doctor.trtc.ui.AudioCallActivity
import com.melbelia.inquiry.doctor.trtc.ui.VideoCallActivity
import com.melbelia.inquiry.doctor.trtc.ui.VideoCallIncomingDialingActivity
import com.melbelia.talentinterview.trtc.VideoCallOutgoingDialingActivity
import com.pelvatro.base.BaseApplication
import com.pelvatro.base.util.LiveEventBusHelper
import com.lzf.easyfloat.EasyFloat
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudListener
import java.security.SecureRandom
import timber.log.Timber

object IMCustomMessageController {

    /**
     * Must run before any room exit or TRTC error handling can take effect: until then trtcCloud
     * is null, so the exitRoom calls elsewhere do nothing. The shared TRTCCloud forwards to the
     * helper, which forwards to trtcCloudListener.
     */
    fun onCreate() {
        TRTCCloudListenerHelper.add(trtcCloudListener)
        val cloud = TRTCCloud.sharedInstance(BaseApplication.instance)
        cloud.setListener(TRTCCloudListenerHelper)
        trtcCloud = cloud
    }

    //用于回调的对象
    private val trtcCloudListener = object : TRTCCloudListener() {
        // A room error ends the call locally and tells the remote side with a HANGUP built from
        // the current onlineCall, then leaves the room.
        override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
            super.onError(errCode, errMsg, extraInfo)
            Timber.e("onError " + errCode + " " + errMsg)
            currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
            sendVideoCallAction(
                IMVideoCallAction.VIDEO_CALL_ACTION_HANGUP,
                onlineCall
            )
            ToastUtils.showLong("通话异常：$errMsg [$errCode]")
            trtcCloud?.exitRoom()

        }


        override fun onEnterRoom(elapsed: Long) {
            super.onEnterRoom(elapsed)
            Timber.e("onEnterRoom $elapsed")
            ToastUtils.showShort("开始通话")
            // The start of the room session, which sendVideoCallAction uses to compute a hang-up
            // duration; assembleOnlineCall resets it to 0 for each new call.
            enterRoomTime = System.currentTimeMillis()
        }

        // Only frees the status; dialing screens and timers are left to the other paths.
        override fun onExitRoom(reason: Int) {
            super.onExitRoom(reason)
            Timber.e("onExitRoom $reason")
            ToastUtils.showShort("结束通话")
            currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
        }
    }
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * initialises this object.
     */
    private val handler = Handler()

    /**
     * Fires 60,000 ms after an outgoing DIALING if nobody answers or cancels first: it frees the
     * line, sends SPONSOR_CANCEL to the callee and closes the dialing screen.
     */
    private val videoCallOutgoingTimeOut = Runnable {
        Timber.e("videoCallOutgoingTimeOut time out")
        currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
        sendVideoCallAction(
            IMVideoCallAction.VIDEO_CALL_ACTION_SPONSOR_CANCEL, onlineCall
        )
        dismissDialing()
    }
    /**
     * Posted by showIncomingDialing; when the callee lets a call ring out, it sends
     * SPONSOR_TIMEOUT back with the current onlineCall.
     */
    private val videoCallIncomingTimeOut = Runnable {
        Timber.e("videoCallIncomingTimeOut time out")
        currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
        sendVideoCallAction(
            IMVideoCallAction.VIDEO_CALL_ACTION_SPONSOR_TIMEOUT, onlineCall
        )
        dismissDialing()
    }
    /**
     * FREE accepts new incoming calls; WAITING is held only between onNewComingCall and
     * createIncomingDialingRequest; BUSY means ringing or in a call.
     */
    private const val VIDEO_CALL_STATUS_FREE = 1
    private const val VIDEO_CALL_STATUS_BUSY = 2
    private const val VIDEO_CALL_STATUS_WAITING = 3

    // 拨打方等待接听超时时间（毫秒）
    private const val VIDEO_CALL_OUT_GOING_TIME_OUT = 60 * 1000L

    // 接收方等待接听超时时间（毫秒）
    private const val VIDEO_CALL_OUT_INCOMING_TIME_OUT = 60 * 1000L
    private var currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
    private var trtcCloud: TRTCCloud? = null
    /**
     * C2C conversation target, updated only when a partner id starts with "user", so other
     * partners reuse the last stored peer.
     */
    private var peer: String = ""
    private var enterRoomTime: Long = 0

    /**
     * The call being set up or in progress; assembleOnlineCall replaces the whole object, so
     * fields set on the old one are lost unless copied over.
     */
    private var onlineCall = IMCustomMessage()
    private const val TAG = "IMCustomMessageController"
    /**
     * Order matters: assembleOnlineCall creates a fresh object with a new callID and roomID, so
     * orderId, requestUser and inquiryType must be filled in afterwards, before DIALING is sent.
     */
    fun createOutgoingDialingRequest(
        inquiryType: InquiryType,
        avatarChatInfo: AvatarChatInfo
    ) {
        showOutgoingDialing(avatarChatInfo)
        currentVideoCallStatus = VIDEO_CALL_STATUS_BUSY
        assembleOnlineCall(avatarChatInfo.partner)

        onlineCall.partner = avatarChatInfo.partner
        onlineCall.orderId = avatarChatInfo.orderId
        onlineCall.requestUser = avatarChatInfo.id
        onlineCall.inquiryType = inquiryType.initValue
        Timber.e("创建拨出电话请求%s", onlineCall.inquiryType)
        sendVideoCallAction(
            IMVideoCallAction.VIDEO_CALL_ACTION_DIALING, onlineCall
        )
        // Drops any earlier timeout so only this call's 60-second outgoing timer is pending.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(videoCallOutgoingTimeOut, VIDEO_CALL_OUT_GOING_TIME_OUT)
    }

    /**
     * Reached only from the DIALING branch of onNewComingCall, which has just set WAITING, so the
     * incoming screen opens and the status moves to BUSY.
     */
    fun createIncomingDialingRequest(message: IMCustomMessage) {
        Timber.e("createIncomingDialingRequest")
        // 仅在等待接听状态时弹出通话弹框
        if (currentVideoCallStatus == VIDEO_CALL_STATUS_WAITING) {
            showIncomingDialing(message)
            currentVideoCallStatus = VIDEO_CALL_STATUS_BUSY
        }
    }

    /**
     * Builds "<app id>-<login user>-<32 chars>", for example with a login user "doc1" the middle
     * part reads "-doc1-".
     */
    private fun createCallID(): String {
        val random = SecureRandom()
        val sb = StringBuilder()
        val SDKAppID = 1400400412
        sb.append(SDKAppID).append("-").append(TIMManager.getInstance().loginUser)
            .append("-")
        val alphanumerics = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789"
        // 循环32次，使用随机字符组成一个32位的字符串
        for (i in 0..31) {
            // nextInt(62) yields 0..61, exactly the indices of the 62-character alphabet.
            val number = random.nextInt(62)
            sb.append(alphanumerics[number])
        }
        return sb.toString()
    }

    /**
     * With no roomInfo a new call gets a fresh callID and a SecureRandom roomID; with roomInfo the
     * ids are copied so both sides share the same call and room.
     */
    private fun assembleOnlineCall(partner: String, roomInfo: IMCustomMessage? = null) {
        // A new call has not entered its room yet, so a hang-up before that reports no duration.
        enterRoomTime = 0
        val call = IMCustomMessage()
        if (roomInfo == null) {
            call.callID = createCallID()
            call.roomID = SecureRandom().nextInt()
        } else {
            call.callID = roomInfo.callID
            call.roomID = roomInfo.roomID
        }
        call.partner = partner
        onlineCall = call
        Timber.e("" + onlineCall)
    }

    /**
     * Rewrites partner to requestUser on the passed message so the hang-up is routed back to the
     * user who made the request.
     */
    fun hangup(message: IMCustomMessage) {
        Timber.tag(TAG).e("hangup,message$message")
        currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
        message.partner = message.requestUser
        sendVideoCallAction(
            IMVideoCallAction.VIDEO_CALL_ACTION_HANGUP, message
        )

    }

    /**
     * Any inquiryType other than the audio or video value opens no call screen.
     */
    private fun enterRoom(message: IMCustomMessage) {

        if (message.inquiryType == InquiryType.InquiryType_Audio.initValue) {
            AudioCallActivity.start( message)
        } else if (message.inquiryType == InquiryType.InquiryType_Vidio.initValue) {
            VideoCallActivity.start( message)
        }
    }

    /**
     * Copies only the routing and identity fields from roomInfo into a new message; action and
     * videoState both carry the action's int value, and sendTime is stamped at send time.
     */
    fun sendVideoCallAction(
        videoCallAction: IMVideoCallAction,
        roomInfo: IMCustomMessage
    ) {
        val data = IMCustomMessage()
        data.action = videoCallAction.intValue
        data.videoState = videoCallAction.intValue
        data.callID = roomInfo.callID
        data.inquiryType = roomInfo.inquiryType
        data.orderId = roomInfo.orderId
        data.requestUser = roomInfo.requestUser
        data.roomID = roomInfo.roomID
        data.version = IMCustomMessage.JSON_VERSION_3_ANDROID_IOS_TRTC
        if (videoCallAction == IMVideoCallAction.VIDEO_CALL_ACTION_HANGUP) {
            // Rounds to the nearest second: entered at 10,000 ms and hung up at 13,700 ms gives
            // (3,700 + 500) / 1,000 = 4; before room entry it is 0.
            data.duration = if (enterRoomTime > 0) ((System.currentTimeMillis() - enterRoomTime + 500) / 1000).toInt() else 0
        }
        data.sendTime = System.currentTimeMillis()
        val sendData = GsonUtils.toJson(data)
        Timber.tag(TAG).e("sendVideoCallAction data $sendData")
        if (roomInfo.partner.startsWith("user")) {
            peer = roomInfo.partner
        }
        val info = MessageInfoUtil.buildCustomMessage1(sendData)
        //发送自定义消息
        val conversation =
            TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer)
        // Sending is fire-and-forget: a failure is only logged, with no retry and no change of
        // call state.
        conversation.sendMessage(info.timMessage, object : TIMValueCallBack<TIMMessage?> {
            override fun onError(i: Int, s: String) {
                Log.e("TAG", "发送自定义消息失败 code: $i errmsg: $s")
            }

            override fun onSuccess(timMessage: TIMMessage?) {
                Log.e("TAG", "发送自定义消息成功")
            }
        })
    }

    /**
     * Dispatches a received action; every clean-up branch except HANGUP acts only when the
     * message's callID matches onlineCall, so stale messages from earlier calls are ignored.
     */
    fun onNewComingCall(message: IMCustomMessage) {

        val toIMVideoCallAction = message.action.toIMVideoCallAction
        when (toIMVideoCallAction) {
            IMVideoCallAction.VIDEO_CALL_ACTION_DIALING -> {
                // Any state other than FREE makes the new caller get LINE_BUSY; the incoming
                // screen opens with the raw message before onlineCall is rebuilt from it with the
                // caller as partner.
                if (currentVideoCallStatus == VIDEO_CALL_STATUS_FREE) {
                    currentVideoCallStatus = VIDEO_CALL_STATUS_WAITING
                    // 创建来电请求
                    createIncomingDialingRequest(message)
                    Timber.e("" + message)
                    assembleOnlineCall(message.requestUser, message)

                } else {
                    // The busy reply is routed to the caller by setting partner to requestUser.
                    message.partner = message.requestUser
                    sendVideoCallAction(
                        IMVideoCallAction.VIDEO_CALL_ACTION_LINE_BUSY, message
                    )
                }
            }
            IMVideoCallAction.VIDEO_CALL_ACTION_SPONSOR_CANCEL ->
                if (currentVideoCallStatus != VIDEO_CALL_STATUS_FREE && message.callID == onlineCall.callID) {
                    dismissDialing()
                    currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
                }
            IMVideoCallAction.VIDEO_CALL_ACTION_REJECT -> {
                if (currentVideoCallStatus != VIDEO_CALL_STATUS_FREE && message.callID == onlineCall.callID) {
                    dismissDialing()
                    currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
                }
                ToastUtils.showShort("对方拒绝通话")
            }
            IMVideoCallAction.VIDEO_CALL_ACTION_SPONSOR_TIMEOUT -> {
                if (currentVideoCallStatus != VIDEO_CALL_STATUS_FREE && message.callID == onlineCall.callID) {
                    dismissDialing()
                    currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
                }
                ToastUtils.showShort("无应答")
            }
            // On the caller's side the callee's acceptance rebuilds onlineCall with the callee's
            // ids; requestUser is carried over from the previous call object, since
            // assembleOnlineCall starts from an empty one.
            IMVideoCallAction.VIDEO_CALL_ACTION_ACCEPTED -> {
                if (currentVideoCallStatus != VIDEO_CALL_STATUS_FREE && message.callID == onlineCall.callID) {
                    dismissDialing()
                }
                val previousCall = onlineCall
                assembleOnlineCall(message.partner, message)
                onlineCall.inquiryType = message.inquiryType
                onlineCall.orderId = message.orderId
                onlineCall.requestUser = previousCall.requestUser
                enterRoom( message)
            }

            // Closes dialing, leaves the TRTC room and frees the line, then, for audio or video,
            // posts the "5051" event and closes the matching floating window.
            IMVideoCallAction.VIDEO_CALL_ACTION_HANGUP -> {
                dismissDialing()
                trtcCloud?.exitRoom()
                currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
                if (message.inquiryType == InquiryType.InquiryType_Audio.initValue) {
                    LiveEventBusHelper.postEvent("5051", null)
                    ToastUtils.showShort("对方已挂断，通话结束")
                    EasyFloat.dismissAppFloat("AudioFloat")
                } else if (message.inquiryType == InquiryType.InquiryType_Vidio.initValue) {
                    LiveEventBusHelper.postEvent("5051", null)
                    EasyFloat.dismissAppFloat("VideoFloat")
                }
            }

            IMVideoCallAction.VIDEO_CALL_ACTION_LINE_BUSY -> {
                ToastUtils.showShort("对方正在通话中，请稍后再拨")
                // Only a BUSY caller with the same callID resets; the toast is shown either way.
                if (currentVideoCallStatus == VIDEO_CALL_STATUS_BUSY && message.callID == onlineCall.callID) {
                    dismissDialing()
                    currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
                }
            }
            else -> Timber.tag(TAG).e("unknown data.action: ")
        }
    }

    /**
     * Stops the incoming timeout before sending ACCEPTED with onlineCall, whose callID and roomID
     * came from the caller's DIALING message.
     */
    fun answer(message: IMCustomMessage) {
        onlineCall.inquiryType = message.inquiryType
        onlineCall.orderId = message.orderId
        //移除定时器
        handler.removeCallbacksAndMessages(null)
        sendVideoCallAction(
            IMVideoCallAction.VIDEO_CALL_ACTION_ACCEPTED, onlineCall
        )
        currentVideoCallStatus = VIDEO_CALL_STATUS_BUSY
        enterRoom(message)
    }

    /**
     * The line is freed before REJECT goes out, so a new DIALING can be accepted right away.
     */
    fun refuse(message: IMCustomMessage) {
        onlineCall.inquiryType = message.inquiryType
        onlineCall.orderId = message.orderId
        Timber.tag(TAG).e("VIDEO_CALL_ACTION_REJECT")
        handler.removeCallbacksAndMessages(null)
        currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
        sendVideoCallAction(
            IMVideoCallAction.VIDEO_CALL_ACTION_REJECT, onlineCall
        )
    }

    /**
     * Caller-side cancel; it does not close the dialing screen itself.
     */
    fun cancel() {
        Timber.tag(TAG).e("VIDEO_CALL_ACTION_SPONSOR_CANCEL")
        handler.removeCallbacksAndMessages(null)
        currentVideoCallStatus = VIDEO_CALL_STATUS_FREE
        sendVideoCallAction(
            IMVideoCallAction.VIDEO_CALL_ACTION_SPONSOR_CANCEL, onlineCall
        )
    }

    private fun showIncomingDialing(message: IMCustomMessage) {
        dismissDialing()
        handler.removeCallbacksAndMessages(null)
        // Starts the 60,000 ms incoming timeout before the incoming screen opens.
        handler.postDelayed(videoCallIncomingTimeOut, VIDEO_CALL_OUT_INCOMING_TIME_OUT)
        VideoCallIncomingDialingActivity.start(message)
    }

    private fun showOutgoingDialing(
        avatarChatInfo: AvatarChatInfo
    ) {
        dismissDialing()
        VideoCallOutgoingDialingActivity.start(avatarChatInfo)
    }

    /**
     * Clears every pending timeout and posts the "5051" event with no payload, the same event the
     * HANGUP branch posts.
     */
    internal fun dismissDialing() {
        handler.removeCallbacksAndMessages(null)
        LiveEventBusHelper.postEvent("5051", null)
    }
}
