// Stand-in for Tencent IM SDK's old-API TIMConversation: one conversation of the signed-in user, backed by the
// in-process IM service (IMService).
package com.tencent.imsdk;

import com.tencent.imsdk.v2.IMService;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;

/**
 * Keeps a conversation's type and peer id and hands each call to the in-process IM service or the
 * V2TIM message manager: a Group conversation uses peer as the group id, a C2C one uses it as the
 * user id, and a null callback is skipped.
 */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() { return peer; }

    public TIMConversationType getType() { return type; }

    public long getUnreadMessageNum() {
        IMService.Conversation c = IMService.conversation(type == TIMConversationType.Group, peer);
        return c == null ? 0 : c.getUnread();
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        boolean group = type == TIMConversationType.Group;
        V2TIMManager.getMessageManager().sendMessage(msg == null ? null : msg.message, group ? null : peer,
                group ? peer : null, 0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {}

                    @Override
                    public void onSuccess(V2TIMMessage m) { if (callback != null) callback.onSuccess(msg); }

                    @Override
                    public void onError(int code, String desc) { if (callback != null) callback.onError(code, desc); }
                });
    }

    /** Stores msg in this conversation on this device only, as sent by sender; null when not signed in. */
    public TIMMessage saveMessage(TIMMessage msg, String sender, boolean isReaded) {
        if (msg == null) return null;
        return IMService.saveLocal(type == TIMConversationType.Group, peer, msg.message, sender, isReaded) ? msg : null;
    }

    public void deleteLocalMessage(TIMCallBack callback) {
        boolean ok = IMService.clearLocal(type == TIMConversationType.Group, peer);
        if (callback == null) return;
        IMService.post(() -> {
            if (ok) callback.onSuccess();
            else callback.onError(6014, "not logged in");
        });
    }
}
