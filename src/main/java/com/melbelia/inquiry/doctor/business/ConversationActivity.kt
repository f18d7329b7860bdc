/*
 * Shows a doctor's chat with one patient for a consult order, built on the Tencent IM chat layout,
 * and keeps a countdown notice above the messages. start() packs the chat partner and the order id
 * into extras, initData unpacks them, initView builds the chat panel and its action buttons, and
 * getAwaitBlock loads the order detail and writes the notice text. The loaded order is shared
 * state: the event bus observers read its begin flag to decide whether to mark the order begun,
 * and the end-consultation action reads its patient. Clicks on the title's more button open a
 * popup menu of navigation targets.
 */
package com.melbelia.inquiry.doctor.business

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ConsultOrderApi
import com.melbelia.inquiry.doctor.api.HelpCenterArticleApi
import com.melbelia.inquiry.doctor.api.response.Order
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.live.CustomMessageDraw
import com.melbelia.inquiry.doctor.business.mine.FeedbackActivity
import com.melbelia.inquiry.doctor.business.mine.HelpCenterActivity
import com.melbelia.inquiry.doctor.business.mine.MessageCenterActivity
import com.melbelia.inquiry.doctor.business.workbench.DrugOrderManagementActivity
import com.melbelia.inquiry.doctor.business.workbench.EndConsultationActivity
import com.melbelia.inquiry.doctor.business.workbench.InquiryServiceActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsActivity
import com.melbelia.inquiry.doctor.trtc.IMCustomMessage
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.moreTextView
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.xpopup.XPopup
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.qcloud.tim.uikit.component.NoticeLayout
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import timber.log.Timber

class ConversationActivity : CoroutineBaseTitleActivity<Unit>() {

    private lateinit var chatUser: User
    /**
     * The extra title-bar text view, whose clicks reach onDebouchingClick through the listener set
     * at the end of initView.
     */
    private lateinit var mTvMore: TextView

    /**
     * Assigned in initView from the chat layout, and getAwaitBlock and its delayed runs write into
     * it, so it must be set before that block runs.
     */
    private lateinit var noticeLayout : NoticeLayout
    private lateinit var chatLayout: ChatLayout

    /**
     * Starts as an empty Order and is replaced when getAwaitBlock loads the detail, so until then
     * isBegin and appUser come from the empty default.
     */
    var order = Order()

    // The order's id, from the extras that start() fills, so each screen keeps its own.
    private var id: String = ""

    companion object {
        private const val CHAT_USER = "chatUser"
        private const val ID = "id"

        /**
         * Passes the partner as a Parcelable and the id as a String, under the same keys that
         * initData reads back.
         */
        fun start(chatUser: User,id:String) {
            ActivityUtils.startActivity(
                Bundle().apply {
                    putParcelable(CHAT_USER, chatUser)
                    putString(ID, id)
                },
                ConversationActivity::class.java
            )
        }
    }


    /**
     * Reads the lateinit chatUser, so it depends on initData having found a User in the extras;
     * without one the property stays unset and this call throws.
     */
    override fun bindTitle() = chatUser.name

    override fun bindLayout(): Int {
        return R.layout.activity_coversation
    }

    override fun initData(extras: Bundle?) {
        extras?.run {
            getParcelable<User>(CHAT_USER)?.let {
                chatUser = it
            }
            // A missing id becomes the empty string, which is then passed as is to the detail
            // request and to the end-consultation screen.
            id = getString(ID) ?: ""
        }
    }

    private val tag = "ConversationActivity"

    /**
     * Loads the order detail by id and then fills the notice. Before the order is begun, it counts
     * the hours left in the reply window from acceptTime. After that, it counts down the
     * consultation from replyTime, and finally the days the chat record stays open.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            order = ConsultOrderApi.getDoctorConsultDetail(id).await()

            if (!order.isBegin) {
                // Parses with the device's default time zone, so both server timestamps are read
                // as local wall-clock time.
                val inData: Date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.acceptTime)
                val calendar: Calendar = GregorianCalendar()
                calendar.time = inData
                val acceptTime = calendar.timeInMillis//接单时间
                val now: Long = Date().time
                // Folds the elapsed time into one day. For example, accepting 5.5 hours ago gives
                // 5.5 h, floor 5 and leftTime 19. Past 24 hours the count wraps around, so
                // accepting 29.5 hours ago also shows 19.
                val diff: Long = (now - acceptTime) % (24 * 60 * 60 * 1000)
                // leftTime is 1 to 24 for a non-negative remainder. An acceptTime up to an hour
                // ahead of the device clock makes the remainder negative, which gives floor -1 and
                // leftTime 25, and the notice below shows that as 24.
                val leftTime: Int = (24 - Math.floor(diff.toDouble() / (3600 * 1000))).toInt()
                // Only in the final hour is another run scheduled, calling againDoBusiness after
                // 60 seconds; in the other hours nothing reschedules.
                if (leftTime== 1) {
                    val leftMin = (60 - Math.floor((diff % (3600 * 1000)).toDouble() / (60 * 1000)).toInt()).toString()
                    noticeLayout.content.text = "您已接单，请于${leftTime}小时内进行回复否则将自动退单"
                    this@ConversationActivity.launch {
                        delay(1000 * 60L)
                        againDoBusiness()
                    }
                }else noticeLayout.content.text = "您已接单，请于${if (leftTime==25) 24 else leftTime}小时内进行回复否则将自动退单"
            } else {
                val inData: Date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.replyTime)
                val calendar: Calendar = GregorianCalendar()
                calendar.time = inData
                val replyTime = calendar.timeInMillis//新开始时间
                val now = Date().time
                val diff = now-replyTime
               // A day or more since replyTime means the consultation has ended. leftDay counts
               // whole days, so 2.5 days elapsed gives 16 - 2 = 14 days until the chat record
               // closes, and no further run is scheduled.
               if (diff >= 24 * 60 * 60 * 1000) {
                   val leftDay: Long = 16 - diff / (24 * 60 * 60 * 1000)
                   noticeLayout.content.text =
                       "咨询结束，订单完成后十五天内可查看聊天记录，${leftDay}天后聊天记录关闭"
               }else{
                   val diff = (now-replyTime) % (24 * 60 * 60 * 1000)
                   val leftTime = (24 - Math.floor(diff.toDouble() / (3600 * 1000))).toInt()
                   // In the last hour the notice switches to minutes: 23 h 40 min elapsed gives
                   // leftMin 40, shown as 20 minutes.
                   if (leftTime == 1) {
                       val leftMin = Math.floor((diff % (3600 * 1000)).toDouble() / (60 * 1000)).toInt()
                       noticeLayout.content.text = "咨询中，${60-leftMin}分钟内将结束咨询"
                       this@ConversationActivity.launch {
                           delay(1000 * 60L)
                           againDoBusiness()
                       }
                   }else{
                       // Both in-progress branches schedule another againDoBusiness call one
                       // minute later, so every pass through this case queues the next one.
                       noticeLayout.content.text = "咨询中，${if (leftTime==25) 24 else leftTime}小时内将结束咨询"
                       this@ConversationActivity.launch {
                           delay(1000 * 60L)
                           againDoBusiness()
                       }
                   }
               }
            }
        }

    /**
     * All three observers are bound to this activity's lifecycle through observe(this, ...).
     */
    override fun initEventBus() {

        // Any String posted on this key closes the screen, and the payload is ignored.
        LiveEventBus.get("9370", String::class.java).observe(this, Observer {
            finish()
        })

        // The payload is sent into this chat as a plain text message. If the loaded order is not
        // yet begun, it is marked begun on the server, and againDoBusiness runs after that request
        // returns.
        LiveEventBus.get("2036", String::class.java).observe(this, Observer {
            val messageInfo =  MessageInfoUtil.buildTextMessage(it)
            chatLayout.sendMessage(messageInfo, false)
            if (!order.isBegin){
                launch {
                    ConsultOrderApi.begin(order.id).await()
                againDoBusiness()
            } }
        })
        // Same begin step as above, but without sending a message; any payload type is accepted.
        LiveEventBus.get("1997", Any::class.java).observe(this, Observer {
            if (!order.isBegin){
                launch {
                    ConsultOrderApi.begin(order.id).await()
                   againDoBusiness()
                } }
        })
    }



    override fun initView(savedInstanceState: Bundle?) {
        // mTvMore comes from moreTextView and is shown at the right of the activity's own title
        // row.
        mTvMore = moreTextView
        mTvMore.visibility = View.VISIBLE
        mLlTitleRight.addView(mTvMore)

        //初始化聊天面板
        chatLayout = findViewById<View>(R.id.chat_layout) as ChatLayout
        chatLayout.initDefault()

        //设置聊天会话配置
        val chatInfo = ChatInfo()
        chatInfo.type = 1 //设置会话类型
        // txId is the partner's IM id, and sendFinishAction addresses the same id for its
        // single-chat conversation.
        chatInfo.id = chatUser.txId
        chatInfo.chatName = chatUser.name
        //加载聊天数据
        chatLayout.chatInfo = chatInfo

        //标题栏属性设置
        val titleBar =
            chatLayout.findViewById<View>(R.id.chat_title_bar) as TitleBarLayout

        titleBar.rightIcon = R.drawable.chat_ic_more
        // The layout's own title bar is hidden, and the activity's title from bindTitle together
        // with mTvMore take its place.
        titleBar.visibility = View.GONE


        noticeLayout = chatLayout.noticeLayout
        noticeLayout.alwaysShow(true)
        // Placeholder text that stays until getAwaitBlock writes the real countdown.
        noticeLayout.content.text = "咨询中，23小时内将结束咨询"
        //消息列表属性设置
        val messageLayout: MessageLayout = chatLayout.messageLayout
        messageLayout.avatarRadius = 41 //头像圆角半径
        messageLayout.avatarSize = intArrayOf(41, 41)//头像尺寸
        messageLayout.rightBubble = ResourcesCompat.getDrawable(resources,R.drawable.bg_chat_mint,null)
        messageLayout.leftBubble = ResourcesCompat.getDrawable(resources,R.drawable.bg_chat_other,null)
        messageLayout.chatContextFontSize = 15 //气泡内文字大小
        messageLayout.rightChatContentFontColor = Color.WHITE //自己聊天气泡字体的颜色
        messageLayout.leftChatContentFontColor = Color.BLACK //对方聊天气泡字体的颜色


        // Messages of custom type are drawn by CustomMessageDraw, built with this activity.
        messageLayout.setOnCustomMessageDrawListener(CustomMessageDraw(this))

        val inputLayout: InputLayout =  chatLayout.inputLayout
        inputLayout.disableSendFileAction(true)  //关闭发送文件
        inputLayout.disableVideoRecordAction(true)
        inputLayout.disableCaptureAction(true)

        // Tapping the audio switch button opens the quick-reply settings screen, passing true.
        inputLayout.mAudioInputSwitchButton.setOnClickListener {
            QuickReplySettingsActivity.start(true)
        }

        // Three actions go into the input's more panel in this order: end consultation, drug
        // orders, and consult service, which only closes this screen.
        val finishAction =  InputMoreActionUnit()
        finishAction.iconResId = R.drawable.chat_ic_wenzhen
        finishAction.titleId = R.string.finish
        finishAction.onClickListener = View.OnClickListener {
            Timber.e("点击结束")
            // Before the order detail has loaded, its patient is the chat partner that start() was given.
            EndConsultationActivity.start(id, order.appUser ?: chatUser)
        }
        inputLayout.addAction(finishAction)

        val drugOrderAction =  InputMoreActionUnit()
        drugOrderAction.iconResId = R.drawable.chat_ic_dingdan
        drugOrderAction.titleId = R.string.manage
        drugOrderAction.onClickListener = View.OnClickListener {
            Timber.e("点击方单")
            DrugOrderManagementActivity.start()
        }
        inputLayout.addAction(drugOrderAction)

        val inquiryService =  InputMoreActionUnit()
        inquiryService.iconResId = R.drawable.chat_ic_wenzhen
        inquiryService.titleId = R.string.zixunfuwu
        inquiryService.onClickListener = View.OnClickListener {
            Timber.e("点击咨询")
            finish()
        }
        inputLayout.addAction(inquiryService)


        // Routes mTvMore clicks to onDebouchingClick.
        applyDebouchingClickListener(debouchingClick, mTvMore)
    }



    /**
     * Builds an IMCustomMessage with action and version 100, the partner's IM id, the given order
     * id, the logged-in doctor's name and the current time. It serializes this with Gson and sends
     * it straight through the IM SDK's single-chat conversation rather than chatLayout. Success
     * and failure are only logged, with no retry.
     */
    private fun sendFinishAction(orderId:Long) {
        val im = IMCustomMessage()
        im.action = 100
        im.callID = chatUser.txId
        im.orderId = orderId
        im.version = 100
        im.doctorName = MMKVHelper.user.name
        im.sendTime = System.currentTimeMillis()
        val data: String = GsonUtils.toJson(im)
        Timber.e("sendVideoCallAction data $data")

        val info = MessageInfoUtil.buildCustomMessage1(data)
        TIMManager.getInstance().getConversation(
            TIMConversationType.C2C,  //会话类型：单聊
            chatUser.txId
        ).sendMessage(
            info.timMessage,
            object : TIMValueCallBack<TIMMessage> { //回调接口
                override fun onSuccess(message: TIMMessage) { //发送消息成功
                    Timber.e("发送自定义消息成功")
                }

                override fun onError(code: Int, desc: String) { //发送消息失败
                    Timber.e("发送自定义消息失败 code: $code errmsg: $desc")
                }
            }
        )
    }

    /**
     * Menu choices are matched by their label text, so the strings in the array and in the when
     * branches must stay identical; position is not used.
     */
    override fun onDebouchingClick(view: View) {
        if (view == mTvMore) {


            XPopup.Builder(this)
                .atView(mTvMore)
                .hasShadowBg(false)
                .offsetX(-10)
                .asAttachList(
                    arrayOf("首页", "消息中心", "帮助中心", "意见反馈", "我的"), IntArray(0)
                ) { position, text ->
                    when (text) {
                        "首页" -> {
                            // Home closes the consult service screen and this one.
                            ActivityUtils.finishActivity(InquiryServiceActivity::class.java)
                            ActivityUtils.finishActivity(this)
                        }
                        "消息中心" -> {
                            MessageCenterActivity.start()
                        }
                        "帮助中心" -> {
                            // Help center fetches the first page of articles, so its screen opens
                            // only after that request returns.
                            launch {
                                val helpCenterList =
                                    HelpCenterArticleApi.getHelpCenterList(1).await().toMutableList()
                                HelpCenterActivity.start(helpCenterList)
                            }
                        }
                        "意见反馈" -> {
                            FeedbackActivity.start()
                        }
                        "我的" -> {
                            ActivityUtils.finishActivity(InquiryServiceActivity::class.java)
                            ActivityUtils.finishActivity(this)
                            // Like home, but it also posts event "2033" after closing both
                            // screens.
                            LiveEventBusHelper.postEvent("2033")
                        }
                    }
                }
                .show()
        }
    }
}
