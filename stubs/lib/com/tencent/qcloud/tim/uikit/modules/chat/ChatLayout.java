// Stand-in for TUIKit's ChatLayout: a whole chat screen built from plain views, top to bottom: title bar (view id
// resolved by name: "chat_title_bar"), notice strip, message list, input bar. It shows the messages of the
// conversation in its ChatInfo, kept by the in-process IM service, refreshed whenever they change while the
// layout is on screen (then the one-to-one conversation is also marked read), and sends what is typed.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.imsdk.v2.IMService;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.qcloud.tim.uikit.component.NoticeLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final NoticeLayout noticeLayout;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private final Runnable onChange = this::reload;
    private ChatInfo chatInfo;

    public ChatLayout(Context context) { this(context, null); }

    public ChatLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        int id = getResources().getIdentifier("chat_title_bar", "id", context.getPackageName());
        titleBar.setId(id != 0 ? id : View.generateViewId());
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        noticeLayout = new NoticeLayout(context);
        addView(noticeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageLayout(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Wires the input bar to this chat: what is typed and sent goes to the conversation. */
    public void initDefault() {
        inputLayout.setMessageHandler(msg -> sendMessage(msg, false));
    }

    public ChatInfo getChatInfo() { return chatInfo; }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        if (chatInfo == null) return;
        titleBar.getMiddleTitle().setText(chatInfo.getChatName());
        reload();
    }

    public TitleBarLayout getTitleBar() { return titleBar; }

    public NoticeLayout getNoticeLayout() { return noticeLayout; }

    public MessageLayout getMessageLayout() { return messageLayout; }

    public InputLayout getInputLayout() { return inputLayout; }

    /** Sends to this chat's conversation; the list shows it once stored. retry: sent again (same message). */
    public void sendMessage(MessageInfo msg, boolean retry) {
        if (msg == null || chatInfo == null) return;
        boolean group = isGroup();
        V2TIMManager.getMessageManager().sendMessage(msg.getTimMessage(), group ? null : chatInfo.getId(),
                group ? chatInfo.getId() : null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {}

                    @Override
                    public void onSuccess(V2TIMMessage message) {}

                    @Override
                    public void onError(int code, String desc) {
                        Toast.makeText(getContext(), "发送失败 " + code + " " + desc, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IMService.addObserver(onChange);
        reload();
    }

    @Override
    protected void onDetachedFromWindow() {
        IMService.removeObserver(onChange);
        super.onDetachedFromWindow();
    }

    private boolean isGroup() { return chatInfo != null && chatInfo.getType() == 2; }

    private void reload() {
        if (chatInfo == null) return;
        IMService.Conversation c = IMService.conversation(isGroup(), chatInfo.getId());
        List<MessageInfo> list = new ArrayList<>();
        if (c != null) for (V2TIMMessage m : c.getMessages()) list.add(MessageInfoUtil.convertTIMMessage2MessageInfo(m));
        messageLayout.setMessages(list);
        if (c != null && !isGroup() && c.getUnread() > 0 && isAttachedToWindow()) {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
        }
    }
}
