/*
 * Runs a one-to-one chat over the Tencent IM SDK between the logged-in doctor (MMKVHelper.user)
 * and the chat user handed to start(). initData must set chatUser before initView and bindTitle
 * read it. initView wires the message list, the input box and the incoming-message listener, and
 * onDestroy removes that listener. Every message becomes a ChatInfo row in chatInfoList, which
 * ChatAdapter draws through one item provider per ChatItemType value. Incoming rows come through
 * parsData, sent rows through sendMessage's success callback, and older rows through
 * getHistoryMessages, which inserts them at the top; getAwaitBlock separately writes the
 * consultation's remaining time into tvNotify.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ConsultOrderApi
import com.melbelia.inquiry.doctor.api.HelpCenterArticleApi
import com.melbelia.inquiry.doctor.api.response.ChatInfo
import com.melbelia.inquiry.doctor.api.response.User
import com.melbelia.inquiry.doctor.business.workbench.DrugOrderManagementActivity
import com.melbelia.inquiry.doctor.business.workbench.EndConsultationActivity
import com.melbelia.inquiry.doctor.business.workbench.InquiryServiceActivity
import com.melbelia.inquiry.doctor.business.workbench.PrescriptionDrugAuditActivity
import com.melbelia.inquiry.doctor.business.workbench.QuickReplySettingsActivity
import com.melbelia.inquiry.doctor.util.KeyBoardUtils
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.util.ScreenUtil
import com.melbelia.inquiry.doctor.util.TencentUtils
import com.melbelia.inquiry.doctor.util.moreTextView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.LiveEventBusHelper
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.getPictureSelectorResult
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.xpopup.XPopup
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMImageElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File
import java.util.Date
import kotlin.math.floor
import kotlinx.android.synthetic.main.activity_customer_service.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import timber.log.Timber

class CustomerServiceActivity : CoroutineBaseTitleActivity<Unit>() {
    /**
     * Set only in initData, and only when the extras carry CHAT_USER; initView, bindTitle, the
     * listeners and every row builder read it, so opening the screen without it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var chatUser: User
    // The consultation order's id, from the extras that start() fills.
    private var consultId = ""
    /**
     * Taken from moreTextView in initView and added to the title bar's right container; tapping it
     * opens the navigation popup in onDebouchingClick.
     */
    private lateinit var mTvMore: TextView
    private val tag = "CustomerServiceActivity"
    /**
     * Read once when the activity is constructed; its txId and userSig are used for the IM login,
     * and its avatar for rows of type MY.
     */
    private val user = MMKVHelper.user
    /**
     * The same list instance is handed to ChatAdapter, so rows added here appear after
     * notifyDataSetChanged; history rows go in at index 0, live and sent rows at the end.
     */
    private var chatInfoList = mutableListOf<ChatInfo>()
    /**
     * Holds the last trimmed text taken from the input on the send action.
     */
    private var sendContent = ""
    /**
     * Starts null, so the first history request is made without an anchor message.
     */
    var lastMsg: V2TIMMessage? = null
    /**
     * True until the first history batch has been shown; only that batch scrolls the list to its
     * last row.
     */
    var isFirst = true

    /**
     * Every new message from chatUser passes through parsData as an incoming (OTHER) row, and then
     * the C2C conversation with chatUser is marked read.
     */
    private val tmiListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage) {
            // Messages from any other sender are dropped, so this screen shows only the
            // conversation with chatUser.
            if (msg.userID != chatUser.txId) return
            parsData(msg) //处理消息
            markRead()
        }
    }

    override fun bindLayout(): Int = R.layout.activity_customer_service

    /**
     * When extras is null nothing is set, and chatUser stays uninitialised.
     */
    override fun initData(extras: Bundle?) {
        if (extras != null) {
            extras.getParcelable<User>(CHAT_USER)?.let { chatUser = it }
            // A missing CONSULT_ID leaves an empty string, which getAwaitBlock and
            // EndConsultationActivity then receive.
            consultId = extras.getString(CONSULT_ID) ?: ""
            // Logs in with the doctor's own txId and userSig from MMKVHelper, not with the chat
            // user's.
            launch {
                TencentUtils.imLoginTimSDK(user.txId, user.userSig)
            }

        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // This is the first read of chatUser in initView, so it throws here if initData did not
        // set it.
        Log.e(user.txId, chatUser.txId)
        mTvMore = this.moreTextView
        mTvMore.visibility = View.VISIBLE
        mLlTitleRight.addView(mTvMore)

        // Pull-to-refresh is the only caller of getHistoryMessages here; each pull asks for the
        // next 20 older messages, and the indicator closes after 2000 ms whatever the result.
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            getHistoryMessages()
            it.finishRefresh(2000)
        }

        // The anonymous subclass returns true from canScrollVertically in every case, so the list
        // always accepts vertical scrolling.
        rvChatInfo.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        rvChatInfo.adapter = ChatAdapter(chatInfoList)

        // The input wraps its text instead of scrolling sideways, and grows to at most five lines.
        etInput.setHorizontallyScrolling(false)
        etInput.maxLines = 5
        // On the IME send action the trimmed text goes out as type 1; blank input sends nothing.
        // The field is cleared at once in both cases, before the send result is known. Returning
        // false leaves the event to default handling.
        etInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    Timber.e("我点击了发送")
                    sendContent = etInput.text.toString().trim()
                    if (sendContent.isNotEmpty()) {
                        sendMessage(1,sendContent)
                    }
                    etInput.setText("")
                }
                return false
            }

        })
        // Registered here and removed in onDestroy; the two calls must stay paired so the listener
        // does not outlive the activity.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(tmiListener)

        // onOpen hides the clAdd panel and focuses etInput, while ivAdd does the reverse, closing
        // the keyboard before it shows the panel; together they keep the keyboard and the panel
        // from both showing.
        ScreenUtil(this).observeInputlayout(tvNotify, object : ScreenUtil.OnInputActionListener {
            override fun onOpen() {
                clAdd.visibility = View.GONE
                etInput.requestFocus()
            }

            override fun onClose() {
            }
        })

        // Each listed view sends its taps to onDebouchingClick, which picks the branch by
        // comparing the view.
        applyDebouchingClickListener(
            debouchingClick,
            mTvMore,
            tvQuickReply,
            ivEmoji,
            ivAdd,
            tvPhoto,
            tvFinish,
            tvManage,
            tvExamine,
            tvService
        )


    }

    /**
     * Puts the toolbar under a transparent status bar with dark icons; keyboardEnable lets the
     * layout adjust when the soft keyboard opens.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).apply {
            titleBar(mTlTitleToolbar)
            transparentStatusBar()
            statusBarDarkFont(true)
            keyboardEnable(true)
            navigationBarEnable(false)
        }.init()

    }

    override fun initEventBus() {
        LiveEventBusHelper
        // Each String posted under key "2036" is sent to chatUser as a text message; because the
        // observer is tied to this activity's lifecycle, it stops receiving once the activity is
        // destroyed.
        LiveEventBus.get<String>("2036", String::class.java)
            .observe(this, Observer {
                sendMessage(1,it)
            })

    }

    override fun onDebouchingClick(v: View) {
        when (v) {
            mTvMore -> {
                // The popup matches a pick by its label text, so the strings in the array and in
                // the when branches must stay identical; the empty int array means no icons.
                XPopup.Builder(this)

                    .atView(mTvMore)
                    .hasShadowBg(false)
                    .offsetX(-10)
                    .asAttachList(
                        arrayOf("首页", "消息中心", "帮助中心", "意见反馈", "我的"), intArrayOf()
                    ) { p, text ->
                        when (text) {
                            "我的" -> {
                                // The "我的" item closes InquiryServiceActivity and this screen and
                                // then posts event "2033"; the "首页" item below does the same
                                // closing without posting the event.
                                ActivityUtils.finishActivity(InquiryServiceActivity::class.java)
                                ActivityUtils.finishActivity(this)
                                LiveEventBusHelper.postEvent("2033")
                            }
                            "首页" -> {
                                ActivityUtils.finishActivity(InquiryServiceActivity::class.java)
                                ActivityUtils.finishActivity(this)
                            }
                            "帮助中心" -> {
                                // Fetches page 1 of the help-center list and opens
                                // HelpCenterActivity with it once the request completes.
                                launch {
                                    val helpCenterList =
                                        HelpCenterArticleApi.getHelpCenterList(1).await()
                                    HelpCenterActivity.start(helpCenterList.toMutableList())
                                }
                            }
                            "意见反馈" -> {
                                FeedbackActivity.start()
                            }
                            "消息中心" -> {
                                MessageCenterActivity.start()

                            }
                        }
                    }.show()

            }

            tvQuickReply -> {
                Timber.e("点击快捷回复")
                QuickReplySettingsActivity.start(true)
            }

            ivEmoji -> {
                Timber.e("点击表情")

            }

            ivAdd -> {
                Timber.e("点击+")
                // Acts only when the panel is hidden: the keyboard closes first, then the panel
                // shows; tapping again while it is visible does nothing.
                if (clAdd.visibility != View.VISIBLE) {
                    KeyBoardUtils.closeKeybord(this, etInput)
                    clAdd.visibility = View.VISIBLE
                }
            }

            tvPhoto -> {
                Timber.e("点击照片")
                // Opens a picker limited to one photo; the result comes back in onActivityResult
                // under CHOOSE_PHOTO_REQUEST_CODE.
                PopupViewHelper.showPhotoSelectionPopupView(
                    this,
                    requestCode = CHOOSE_PHOTO_REQUEST_CODE,
                    maxSelectNum = 1
                )
            }

            tvFinish -> {
                Timber.e("点击结束")
                // Passes on the consultation id and the chat user from the start extras.
                EndConsultationActivity.start(consultId, chatUser)
            }

            tvManage -> {
                Timber.e("点击方单")
                DrugOrderManagementActivity.start()
            }

            tvExamine -> {
                Timber.e("点击审核")
                PrescriptionDrugAuditActivity.start()

            }

            tvService -> {
                Timber.e("点击咨询")
                // The consult entry just closes this screen.
                finish()
            }

        }
    }

    /**
     * Works out the time left from the order's replyTime. The elapsed milliseconds are reduced
     * modulo one day, so hours left = 24 minus the whole elapsed hours. For example, 30 h elapsed
     * leaves 6 h, so 24 − 6 gives "18". At 23 h 30 min elapsed, 24 − 23 gives "1", so the minutes
     * branch applies: 60 − 30 = 30 minutes. In that branch, after one minute the block launches
     * againDoBusiness.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {
            val order = ConsultOrderApi.getDoctorConsultDetail(consultId).await()
            val date: Long = Date.parse(order.replyTime.replace("-", "/"))
            val time: Long = Date().time - date
            val hour = (time % (1000 * 60 * 60 * 24)).toDouble()
            val hours = (24 - floor((hour / (1000 * 60 * 60)))).toInt().toString()
            if (hours != "1") {
                tvNotify.text = "咨询中，${hours}小时内将结束咨询"
            } else {
                val text =
                    "咨询中，${(60 - floor((hour % (1000 * 60 * 60)) / (1000 * 60)).toInt()).toString()}分钟内将结束咨询"
                tvNotify.text = text
                launch {
                    delay(1000 * 60 * 1L)
                    againDoBusiness()
                }
            }
        }

    /**
     * The title comes from chatUser, so it also depends on initData having set it.
     */
    override fun bindTitle(): CharSequence = chatUser.name

    /**
     * Fetches up to 20 messages older than lastMsg. The SDK returns them newest first, and each
     * one is inserted at index 0. For example, a batch [m5, m4, m3] is inserted as m5, then m4,
     * then m3, which leaves [m3, m4, m5, …older rows shown so far…], so the oldest ends up on top.
     */
    private fun getHistoryMessages() {
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(
            chatUser.txId,
            20,
            lastMsg,
            object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onSuccess(v2TIMMessages: List<V2TIMMessage>) { // 拉取消息成功
                    Timber.e("拉取消息成功")
                    if (v2TIMMessages.isNotEmpty()) {
                        // lastMsg is the anchor for the next page: the oldest message of this
                        // batch. With no results the anchor stays as it was.
                        lastMsg = v2TIMMessages[v2TIMMessages.size - 1]
                    }
                    // The rows are built only after a two-second delay, while lastMsg is updated
                    // at once; a second pull within that window already pages past this batch.
                    launch {
                        delay(2 * 1000)
                        v2TIMMessages.forEach {
                            // Only text messages become rows here; isSelf decides between a MY row
                            // with the doctor's avatar and an OTHER row with chatUser's avatar.
                            if (it?.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) { //文本消息
                                val textElem = it.textElem
                                val text = textElem.text
                                Timber.e("接收到文本消息" + text)
                                if (it.isSelf) {
                                    chatInfoList.add(
                                        0,
                                        ChatInfo(user.avatar, text, null, ChatItemType.MY.intValue)
                                    )
                                } else {
                                    chatInfoList.add(
                                        0,
                                        ChatInfo(
                                            chatUser.avatar,
                                            text,
                                            null,
                                            ChatItemType.OTHER.intValue
                                        )
                                    )
                                }
                            } else if (it?.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) { //自定义消息
                                Timber.e("接收到自定义消息")
                                val data = it.customElem.data //自定义消息内容
                            } else if (it?.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) { //图片消息
                                Timber.e("接收到图片消息")
                                val imageElem = it.imageElem
                                val imageList: MutableList<V2TIMImageElem.V2TIMImage> =
                                    imageElem.imageList
                                // Each image variant listed in the element is downloaded to a path
                                // built from its uuid, unless a file already exists at that path.
                                imageList.forEach {
                                    val uuid = it.uuid
                                    it.type
                                    it.size
                                    it.width
                                    it.height
                                    val imagePath = "/sdcard/im/image/${"myUserID"}$uuid"
                                    val file = File(imagePath)
                                    if (!file.exists()) {
                                        it.downloadImage(imagePath, object : V2TIMDownloadCallback {
                                            override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {

                                            }

                                            override fun onError(code: Int, desc: String) {

                                            }

                                            override fun onSuccess() {

                                            }
                                        })
                                    }
                                }
                            }
                        }
                        // The whole list is redrawn; only the first batch scrolls to the last row,
                        // the newest message, so later pages leave the position as it is.
                        rvChatInfo.adapter?.notifyDataSetChanged()
                        if (isFirst) {
                            rvChatInfo.adapter?.itemCount?.minus(1)
                                ?.let { rvChatInfo.smoothScrollToPosition(it) }
                            isFirst = false
                        }
                    }
                    v2TIMMessages.size
                }

                override fun onError(code: Int, desc: String) { // 拉取消息失败
                    Timber.e("拉取消息失败")
                }
            })
    }

    /**
     * Builds rows for a live incoming message. Text is appended and the list scrolls to the end.
     * For an image, the row is added at once if the file already exists at the uuid path,
     * otherwise only after the download succeeds; a failed download adds no row.
     */
    private fun parsData(msg: V2TIMMessage) {
        if (msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) { //文本消息
            val textElem = msg.textElem
            val text = textElem.text
            Timber.e("接收到文本消息" + text)
            chatInfoList.add(ChatInfo(chatUser.avatar, text, null, ChatItemType.OTHER.intValue))
            rvChatInfo.adapter?.notifyDataSetChanged()
            rvChatInfo.adapter?.itemCount?.minus(1)?.let { rvChatInfo.smoothScrollToPosition(it) }
        } else if (msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) { //自定义消息
            Timber.e("接收到自定义消息")
            val data = msg.customElem.data //自定义消息内容
        } else if (msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) { //图片消息
            Timber.e("接收到图片消息")
            val imageElem = msg.imageElem
            val imageList: MutableList<V2TIMImageElem.V2TIMImage> = imageElem.imageList
            // Reads imageList[0], so an image message whose list is empty throws
            // IndexOutOfBoundsException here.
            val v2TIMImage: V2TIMImageElem.V2TIMImage = imageList[0]
            // Only the first entry in imageList adds a row, so one image message produces one
            // row.
            listOf(v2TIMImage).forEach {
                val uuid = it.uuid
                //获取ID
                Log.e("图片 ID", uuid)
                //获取类型
                it.type
                //获取大小
                it.size
                //获取宽度
                val width = it.width
                //获取高度
                val height = it.height
                Log.e("width:$width", "height:$height")
                Log.e(msg.imageElem.path + ",11", ",11")
                // The storage state is only logged; the download below runs either way.
                val state = Environment.getExternalStorageState()
                if (Environment.MEDIA_MOUNTED != state) {
                    Timber.e("不能读写")
                } else {
                    Timber.e("能读写")
                }

                // Uses the same path scheme as getHistoryMessages, so an image already downloaded
                // there is found here and not fetched again.
                val imagePath =
                    "/sdcard/im/image/${"myUserID"}$uuid"  //记录本条消息生成的图片文件在手机中的位置，可根据自己需求设置
                val file = File(imagePath)
                if (!file.exists()) {
                    it.downloadImage(imagePath, object : V2TIMDownloadCallback {
                        override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {
                            Timber.e("图片下载进度")
                        }

                        override fun onError(code: Int, desc: String) {
                            Timber.e("图片下载失败code: " + code + "desc: " + desc)
                        }

                        override fun onSuccess() {
                            Timber.e("图片下载完成" + imagePath)
                            chatInfoList.add(
                                ChatInfo(
                                    chatUser.avatar,
                                    null,
                                    imagePath,
                                    ChatItemType.OTHER_IMAGE.intValue
                                )
                            )
                            rvChatInfo.adapter?.notifyDataSetChanged()
                            rvChatInfo.adapter?.itemCount?.minus(1)
                                ?.let { rvChatInfo.smoothScrollToPosition(it) }
                        }
                    })
                } else {
                    // Unlike the download branch, this path redraws the list without scrolling to
                    // the new row.
                    Timber.e("图片已存在" + imagePath)
                    chatInfoList.add(
                        ChatInfo(
                            chatUser.avatar,
                            null,
                            imagePath,
                            ChatItemType.OTHER_IMAGE.intValue
                        )
                    )
                    rvChatInfo.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Marks the whole C2C conversation with chatUser as read; success and failure are only logged.
     */
    private fun markRead() {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(
            chatUser.txId,
            object : V2TIMCallback {
                override fun onSuccess() {
                    Timber.e("设置消息已读成功")
                }

                override fun onError(code: Int, desc: String) {
                    Timber.e("设置消息已读失败")
                }
            })
    }

    /**
     * Type 1 sends content as text, type 3 treats content as a local image path; any other type
     * leaves msg null. A row is added only after the SDK reports success, so a failed send leaves
     * the list unchanged.
     */
    private fun sendMessage(messageType: Int, content: String) {
        var msg: V2TIMMessage? = null
        if (messageType == 1) {
            msg = V2TIMManager.getMessageManager().createTextMessage(content)
        } else if (messageType == 3) {
            msg = V2TIMManager.getMessageManager().createImageMessage(content)
        }

        // Sends to chatUser.txId with no group ID, priority 0, not limited to online users, and
        // with no offline push info.
        V2TIMManager.getMessageManager().sendMessage(msg,
            chatUser.txId,
            null,
            0,
            false,
            null,
            object : V2TIMSendCallback<V2TIMMessage> {
                override fun onProgress(progress: Int) {

                }

                override fun onError(code: Int, desc: String) { //消息发送失败
                    Timber.e("消息发送失败")
                    showShortToast("消息发送失败")
                    // The input was cleared on send; the failed text goes back only if nothing
                    // new has been typed since.
                    if (messageType == 1 && etInput.text.isEmpty()) {
                        etInput.setText(content)
                    }
                }

                override fun onSuccess(v2TIMMessage: V2TIMMessage) { //消息发送成功
                    Timber.e("消息发送成功")
                    chatInfoList.add(
                        ChatInfo(
                            user.avatar,
                            content,
                            null,
                            ChatItemType.MY.intValue
                        )
                    )
                    rvChatInfo.adapter?.notifyDataSetChanged()
                    rvChatInfo.adapter?.itemCount?.minus(1)
                        ?.let { rvChatInfo.smoothScrollToPosition(it) }
                }
            })
    }

    override fun onDestroy() {
        // Removes the listener before super.onDestroy, so no incoming message reaches parsData
        // after the views are gone.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(tmiListener)
        super.onDestroy()
    }

    val SHUIYIN_HOUZHUI =
        "?imageView2/0/q/75%7Cwatermark/1/image/aHR0cDovL3B1YmxpYy56aG9uZ21pbnp5eS5jb20vc2h1aXlpbi5wbmc=/dissolve/100/gravity/Center/dx/10/dy/10"

    /** 图片在本地的路径 */
    private var photoPath = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored; only the first selected picture is used, and
        // its local path is sent as type 3.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {

            CHOOSE_PHOTO_REQUEST_CODE -> {
                getPictureSelectorResult(data).getOrNull(0)?.also {
                    Log.e("图片的本地地址", it.getLocalPath())
                    photoPath = it.getLocalPath()
                    sendMessage(3, photoPath)
                }
            }
        }
    }

    /**
     * CHAT_USER and CONSULT_ID are the shared keys for start() and initData; 2060 ties the photo
     * picker to its branch in onActivityResult.
     */
    companion object {
        private const val CHAT_USER = "chatUser"
        private const val CONSULT_ID = "consultId"
        private const val CHOOSE_PHOTO_REQUEST_CODE = 2060

        fun start(chatUser: User, id: String) {
            // Packs the chat user and the consultation id into the extras that initData reads
            // back.
            val bundle = Bundle().apply { putParcelable(CHAT_USER, chatUser); putString(CONSULT_ID, id) }
            ActivityUtils.startActivity(bundle, CustomerServiceActivity::class.java)
        }
    }

    /**
     * Sends each row to the provider whose itemViewType equals the row's itemType; only the three
     * providers registered below exist, one for each ChatItemType value.
     */
    class ChatAdapter(data: MutableList<ChatInfo>? = null) :
        BaseProviderMultiAdapter<ChatInfo>(data) {
        init {
            addItemProvider(MyChatItemProvider())
            addItemProvider(OtherChatItemProvider())
            addItemProvider(OtherImageChatItemProvider())
        }

        override fun getItemType(data: List<ChatInfo>, position: Int): Int {
            // The type stored in the row itself decides the layout, so every ChatInfo must carry
            // one of the ChatItemType intValue numbers.
            return data[position].itemType
        }
    }


    /**
     * Draws the doctor's own rows in item_my_chat: the avatar through imageLoader with a
     * placeholder colour, then the text content.
     */
    class MyChatItemProvider(
        override val itemViewType: Int = ChatItemType.MY.intValue,
        override val layoutId: Int = R.layout.item_my_chat
    ) : BaseItemProvider<ChatInfo>() {
        override fun convert(helper: BaseViewHolder, data: ChatInfo) {
            imageLoader.with {
                url = data.avatar
                placeholder = R.color.placeholder
            }.into(helper.getView<ImageView>(R.id.myAvatar))
            helper.setText(R.id.myContent, data.content)
        }


    }

    /**
     * Draws the chat user's text rows in item_other_chat, the same way as the MY rows but with the
     * other ids.
     */
    class OtherChatItemProvider(
        override val itemViewType: Int = ChatItemType.OTHER.intValue,
        override val layoutId: Int = R.layout.item_other_chat
    ) : BaseItemProvider<ChatInfo>() {
        override fun convert(helper: BaseViewHolder, data: ChatInfo) {
            imageLoader.with {
                url = data.avatar
                placeholder = R.color.placeholder
            }.into(helper.getView<ImageView>(R.id.otherAvatar))
            helper.setText(R.id.otherContent, data.content)
        }

    }

    /**
     * Draws the chat user's image rows: the avatar plus data.image, the local file path set by
     * parsData; the row's text content is not shown.
     */
    class OtherImageChatItemProvider(
        override val itemViewType: Int = ChatItemType.OTHER_IMAGE.intValue,
        override val layoutId: Int = R.layout.item_other_chat_image
    ) : BaseItemProvider<ChatInfo>() {
        override fun convert(helper: BaseViewHolder, data: ChatInfo) {
            Log.e("到这里了吗", "daol ")
            imageLoader.with {
                url = data.avatar
                placeholder = R.color.placeholder
            }.into(helper.getView<ImageView>(R.id.otherAvatar))

            imageLoader.with {
                url = data.image
                placeholder = R.color.placeholder
            }.into(helper.getView<ImageView>(R.id.otherContentImage))
        }
    }


    /**
     * These numbers are stored in ChatInfo.itemType and matched against each provider's
     * itemViewType, so changing one value means changing both sides consistently.
     */
    enum class ChatItemType(val intValue: Int) {
        MY(0), OTHER(1), OTHER_IMAGE(3)
    }
}
