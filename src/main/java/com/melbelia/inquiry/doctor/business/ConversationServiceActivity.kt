/*
 * Shows a one-to-one chat between the signed-in user and the customer service account whose id is
 * stored as `customerServiceTxId`. `start()` first saves a custom message into the local copy of
 * that conversation and then opens the activity. `initView` points the chat layout at the same id
 * and restyles it. `onDestroy` clears the local messages of that conversation, so each later
 * `start()` adds its message to an emptied local history.
 */
package com.melbelia.inquiry.doctor.business

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.live.CustomMessageDraw
import com.melbelia.inquiry.doctor.trtc.IMCustomMessage
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.TencentUtils
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

class ConversationServiceActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {
        /**
         * Builds an `IMCustomMessage` and turns it into JSON with Gson. It wraps the JSON as a
         * custom message and stores it only in the local conversation with the customer service
         * id, passing that id as the sender. The store happens before the activity starts, so the
         * chat already holds the message when it opens.
         */
        fun start() {
            val sendModel = IMCustomMessage().apply {
                action = 200
                callID = MMKVHelper.user.customerServiceTxId
                orderId = 600L
                version = 100
                doctorName = MMKVHelper.user.name
                this.sendTime = System.currentTimeMillis()
            }
            val data = GsonUtils.toJson(sendModel)
            Timber.e("sendVideoCallAction data $data")
            val info = MessageInfoUtil.buildCustomMessage1(data)
            // The conversation is keyed by the same id that `initView` assigns to `chatInfo.id`
            // and that `onDestroy` clears, so all three steps act on one chat.
            val conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C, MMKVHelper.user.customerServiceTxId
            )
            conversation.saveMessage(info.timMessage, MMKVHelper.user.customerServiceTxId, true)

            ActivityUtils.startActivity(ConversationServiceActivity::class.java)
        }
    }

    /**
     * Read once when the activity is constructed, while `start()` and `addMessage` read
     * `MMKVHelper.user` again on each call.
     */
    private val user = MMKVHelper.user

    override fun bindTitle(): CharSequence = "平台客服"

    override fun initData(extras: Bundle?) {
        // The IM login runs in the activity's coroutine only when a `Bundle` of extras is present.
        // When the extras are null, no login is started here.
        extras?.let { launch { TencentUtils.imLoginTimSDK(user.txId, user.userSig) } }
    }

    override fun bindLayout(): Int = R.layout.activity_coversation

    private lateinit var chatLayout: ChatLayout

    override fun initView(savedInstanceState: Bundle?) {
        chatLayout = findViewById(R.id.chat_layout)
        chatLayout.initDefault()
        // The id and type are filled in before the object is handed to `chatLayout`, so the layout
        // loads the customer service conversation.
        val chatInfo = ChatInfo()
        // C2C conversation
        chatInfo.type = 1
        chatInfo.chatName = "平台客服"
        chatInfo.id = user.customerServiceTxId
        chatLayout.chatInfo = chatInfo

        val chatTitleBar = chatLayout.findViewById<TitleBarLayout>(R.id.chat_title_bar)

        chatTitleBar.setRightIcon(R.drawable.chat_ic_more)
        // The chat layout's own title bar is hidden even though an icon is set on it just above.
        chatTitleBar.visibility = View.GONE

        val messageLayout = chatLayout.messageLayout
        messageLayout.avatarRadius = 41
        messageLayout.avatarSize = intArrayOf(41, 41)
        messageLayout.rightBubble =
            ResourcesCompat.getDrawable(resources, R.drawable.bg_chat_mint, null)

        messageLayout.leftBubble =
            ResourcesCompat.getDrawable(resources, R.drawable.bg_chat_other, null)

        // 设置聊天气泡文字的大小
        messageLayout.chatContextFontSize = 15

        // 设置自己的聊天气泡文字颜色
        messageLayout.rightChatContentFontColor = Color.WHITE

        // 设置他人的聊天气泡文字颜色
        messageLayout.leftChatContentFontColor = Color.BLACK
        // Custom messages in the list, such as the one saved by `start()`, are drawn by
        // `CustomMessageDraw`.
        messageLayout.setOnCustomMessageDrawListener(CustomMessageDraw(this))

        // These calls turn off file sending, video recording, capture and voice input.
        val input = chatLayout.inputLayout
        input.disableSendFileAction(true)
        input.disableVideoRecordAction(true)
        input.disableCaptureAction(true)
        input.disableAudioInput(true)

        applyDebouchingClickListener(debouchingClick)
    }

    override fun onDebouchingClick(view: View) = Unit

    /**
     * Repeats the build-and-save steps of `start()` without launching an activity, using the
     * conversation it looks up itself rather than the given layout.
     */
    private fun addMessage(messageLayout: MessageLayout) {
        val sendModel = IMCustomMessage().apply {
            action = 200
            callID = MMKVHelper.user.customerServiceTxId
            orderId = 600L
            version = 100
            doctorName = MMKVHelper.user.name
            this.sendTime = System.currentTimeMillis()
        }
        val data = GsonUtils.toJson(sendModel)
        Timber.e("sendVideoCallAction data $data")
        val info = MessageInfoUtil.buildCustomMessage1(data)


        val conversation = TIMManager.getInstance().getConversation(
            TIMConversationType.C2C, MMKVHelper.user.customerServiceTxId
        )
        conversation.saveMessage(info.timMessage, MMKVHelper.user.customerServiceTxId, true)
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}

    override fun onDestroy() {
        super.onDestroy()
        // Deletes this conversation's locally stored messages. Both callbacks are empty, so
        // success and failure are handled the same way.
        TIMManager.getInstance().getConversation(
            TIMConversationType.C2C, user.customerServiceTxId
        ).deleteLocalMessage(
            object : TIMCallBack {
                override fun onSuccess() {
                }

                override fun onError(code: Int, desc: String?) {
                }
            }
        )
    }
}
