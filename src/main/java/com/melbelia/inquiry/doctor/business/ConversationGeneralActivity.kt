package com.melbelia.inquiry.doctor.business

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.AppUserApi
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.live.CustomMessageDraw
import com.melbelia.inquiry.doctor.business.workbench.QuickDrugOrderSettingsActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsActivity
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import kotlinx.coroutines.CoroutineScope

class ConversationGeneralActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * Reads chatUser, so initData must have run first.
     */
    override fun bindTitle(): CharSequence {
        return chatUser.name
    }

    private lateinit var chatUser: User
    private lateinit var chatLayout: ChatLayout

    /**
     * If the bundle has no CHAT_USER entry, chatUser stays unset and any later access to it
     * throws.
     */
    override fun initData(data: Bundle?) {
        data?.getParcelable<User>(CHAT_USER)?.let {
            chatUser = it
        }
    }

    private val user = MMKVHelper.getUser()


    override fun initEventBus() {
        // Every String posted under this key is sent into this chat as a plain text message.
        LiveEventBusHelper.observe<String>("2036", this) {
            val message = MessageInfoUtil.buildTextMessage(it)
            chatLayout.sendMessage(message, false)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        chatLayout = findViewById(R.id.chat_layout)
        chatLayout.initDefault()
        val chatInfo = ChatInfo()
        chatInfo.setType(1)
        chatInfo.setChatName(chatUser.name)
        // The conversation is addressed by the peer's txId, not by the displayed name.
        chatInfo.setId(chatUser.txId)
        chatLayout.setChatInfo(chatInfo)
        val titleBar = chatLayout.findViewById<TitleBarLayout>(R.id.chat_title_bar)
        titleBar.setRightIcon(R.drawable.chat_ic_more)
        // The kit's own title bar is hidden, so only the activity title showing chatUser.name
        // appears.
        titleBar.visibility = View.GONE
        val messageLayout = chatLayout.messageLayout
        messageLayout.setAvatarRadius(41)
        messageLayout.setAvatarSize(intArrayOf(41, 41))
        messageLayout.setRightBubble(ResourcesCompat.getDrawable(resources, R.drawable.bg_chat_mint, null))
        messageLayout.setLeftBubble(ResourcesCompat.getDrawable(resources, R.drawable.bg_chat_other, null))
        messageLayout.setChatContextFontSize(15)
        messageLayout.setRightChatContentFontColor(Color.WHITE)
        messageLayout.setLeftChatContentFontColor(Color.BLACK)
        messageLayout.setOnCustomMessageDrawListener(CustomMessageDraw(this))
        val input = chatLayout.inputLayout
        input.disableSendFileAction(true)
        input.disableVideoRecordAction(true)
        input.disableCaptureAction(true)
        // The audio switch button is repurposed to open quick-reply settings instead of voice
        // input.
        input.mAudioInputSwitchButton.setOnClickListener { v: View? -> QuickReplySettingsActivity.start(true) }
        val action = InputMoreActionUnit()
        action.setIconResId(R.drawable.chat_ic_chufang)
        action.setTitleId(R.string.tuisongfangdan)
        action.setOnClickListener {
            launch {
                // This local shadows the field and holds the user fetched fresh by txId, which is
                // what gets passed on.
                val chatUser = AppUserApi.getUserByTxId(chatUser.txId).await()
                QuickDrugOrderSettingsActivity.start(true, chatUser, false)
            }
        }
        input.addAction(action)
        applyDebouchingClickListener(debouchingClick)
    }

    companion object {
        /**
         * The same key is used to write in start and to read in initData.
         */
        private const val CHAT_USER = "chatUser"
        fun start(chatUser: User) {
            val bundle = Bundle()
            bundle.putParcelable(CHAT_USER, chatUser)
            ActivityUtils.startActivity(bundle, ConversationGeneralActivity::class.java)
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {

        }

    override fun onDebouchingClick(v: View) {

    }


    override fun bindLayout(): Int = R.layout.activity_coversation
}
