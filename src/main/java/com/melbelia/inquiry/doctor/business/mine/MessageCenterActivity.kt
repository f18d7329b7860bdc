/*
 * Shows a message center made of a chat conversation list and a system-message summary row. On
 * start, getRecentMessage fetches the latest system message into message and then fills the
 * summary views. A tap on the summary row first fetches the message list into messageList and only
 * then opens SystemMessageActivity with it. A conversation tap opens either the customer-service
 * screen or a general chat. Each fetch keeps its own Job, and a repeat call cancels the earlier
 * one. The RxJava observable is empty, so all data comes in through these coroutines.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.SystemMessageApi
import com.melbelia.inquiry.doctor.api.response.Message
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.ConversationGeneralActivity
import com.melbelia.inquiry.doctor.business.ConversationServiceActivity
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.rxjava.RxJavaBaseTitleActivity
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_message_center.*
import kotlinx.coroutines.Job
import timber.log.Timber

class MessageCenterActivity : RxJavaBaseTitleActivity<Any>() {

    private var job: Job? = null

    private var listJob: Job? = null

    /**
     * Each fetch replaces this before its callback reads it.
     */
    private var message: Message = Message()
    /**
     * Only read inside getMessageList's callback, which runs after the assignment, so it is always
     * set there.
     */
    private lateinit var messageList: List<Message>


    companion object {
        fun start() {
            ActivityUtils.startActivity(MessageCenterActivity::class.java)
        }
    }

    override fun bindTitle() = "消息中心"

    override fun bindLayout(): Int = R.layout.activity_message_center

    /**
     * An empty observable emits no items, so businessNext never receives data.
     */
    override fun getObservable(): Observable<Any> = Observable.empty()


    override fun initData(extras: Bundle?) {
    }

    override fun businessNext(data: Any) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        val chatLayout = conversation_layout
        chatLayout.initDefault()
        val titleBar = chatLayout.findViewById<TitleBarLayout>(R.id.conversation_title)
        // Hides the conversation layout's own title bar, so only the activity title shows.
        titleBar.visibility = View.GONE
        val conversationListLayout = chatLayout.conversationList
        conversationListLayout.setItemTopTextSize(16)
        conversationListLayout.setItemBottomTextSize(12)
        conversationListLayout.setItemDateTextSize(10)
        // The radius is set in pixels, converted from 41dp.
        conversationListLayout.setItemAvatarRadius(SizeUtils.dp2px(41f))
        conversationListLayout.disableItemUnreadDot(false)


        // 自定义会话界面 item 点击事件
        conversationListLayout.setOnItemClickListener { _, _, info ->
            Timber.e("我点击了啥？%s", info)
            // The User is passed on only for general conversations.
            val user = User()
            user.name = info.title
            user.txId = info.id
            // Ids beginning with "customer_service", such as "customer_service_1", open the
            // service screen without the user.
            if (info.id.startsWith("customer_service")) {
                ConversationServiceActivity.start()
            } else {
                ConversationGeneralActivity.start(user)
            }
        }


        getRecentMessage {
            // When the returned message has an empty title, the summary views keep their layout
            // defaults.
            if (message.title != "") {
                tvTitle.text = message.title
                // Falls back to the detail text when there is no subtitle.
                if (message.subTitle.isEmpty()) {
                    tvSubTitle.text = message.detail
                } else {
                    tvSubTitle.text = message.subTitle
                }
                tvTime.text = message.pushTime
                // The unread badge shows only for a count above zero.
                tvUnreadMessageNum.visibility = if (message.unReadCount > 0) View.VISIBLE else View.GONE
            }
        }

        applyDebouchingClickListener(debouchingClick, mLlMessageCenterSystemMessage)
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            // Fetches on every tap and opens the screen only once the list arrives; a second tap
            // before that cancels the first fetch.
            mLlMessageCenterSystemMessage -> getMessageList { SystemMessageActivity.start(messageList) }
        }
    }

    private fun getRecentMessage(block: () -> Unit) {
        // Starting a request again cancels its earlier run if still running, and that block never
        // runs.
        job?.cancel()
        job = launch {
            val result = SystemMessageApi.getRecentMessage().await()
            message = result
            block()

        }
    }

    private fun getMessageList(block: () -> Unit) {
        // Works like getRecentMessage: a repeat call cancels a fetch still in flight, and its
        // callback never runs.
        listJob?.cancel()
        listJob = launch {
            val result = SystemMessageApi.getMessageList(1).await()
            // Stored as a new mutable copy of the response list.
            messageList = result.toMutableList()
            block()

        }
    }
}
