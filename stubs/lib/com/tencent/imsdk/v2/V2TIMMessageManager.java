// Stand-in for Tencent IM SDK's V2TIMMessageManager: builds, sends, lists and marks messages, backed by the
// in-process IM service (IMService).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends are stored through IMService.storeSent and answered through IMService.post; priority and
 * offlinePushInfo are ignored.
 */
public class V2TIMMessageManager {
    V2TIMMessageManager() {}

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !IMService.advancedListeners.contains(listener)) IMService.advancedListeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        IMService.advancedListeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) { return IMService.newText(text); }

    public V2TIMMessage createCustomMessage(byte[] data) { return IMService.newCustom(data); }

    public V2TIMMessage createImageMessage(String imagePath) { return IMService.newImage(imagePath); }

    /** Sends to a user (receiver) or a group (groupID); returns the message id, or null when it was refused. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        String error = null;
        int code = 0;
        if (message == null || (isEmpty(receiver) && isEmpty(groupID))) {
            code = 6017;
            error = "invalid parameters";
        } else if (IMService.loginUser == null) {
            code = 6014;
            error = "not logged in";
        } else if (!isEmpty(groupID) && !IMService.joinedGroups.contains(groupID)) {
            code = 10007;
            error = "not a member of group " + groupID;
        }
        if (error != null) {
            int c = code;
            String e = error;
            if (callback != null) IMService.post(() -> callback.onError(c, e));
            return null;
        }
        if (!IMService.storeSent(message, receiver, isEmpty(groupID) ? null : groupID, !onlineUserOnly)) {
            if (callback != null) IMService.post(() -> callback.onError(6014, "not logged in"));
            return null;
        }
        if (callback != null) {
            IMService.post(() -> {
                // Image sends report progress once, at 100, with no upload steps before it, unlike
                // the public SDK's gradual upload progress.
                if (message.getImageElem() != null) callback.onProgress(100);
                callback.onSuccess(message);
            });
        }
        return message.getMsgID();
    }

    /** Up to count messages older than lastMsg (null: the newest), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        // History comes only from messages kept in this process, with no cloud fetch.
        IMService.Conversation c = IMService.conversation(false, userID);
        if (c == null) {
            IMService.post(() -> callback.onError(6014, "not logged in"));
            return;
        }
        List<V2TIMMessage> all = c.getMessages();
        int end = all.size();
        if (lastMsg != null) {
            end = -1;
            for (int i = 0; i < all.size(); i++) if (all.get(i).getMsgID().equals(lastMsg.getMsgID())) end = i;
            if (end < 0) end = 0;
        }
        List<V2TIMMessage> page = new ArrayList<>();
        for (int i = end - 1; i >= 0 && page.size() < count; i--) page.add(all.get(i));
        IMService.post(() -> callback.onSuccess(page));
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        IMService.Conversation c = IMService.conversation(false, userID);
        if (c == null) {
            if (callback != null) IMService.post(() -> callback.onError(6014, "not logged in"));
            return;
        }
        synchronized (IMService.class) {
            c.unread = 0;
        }
        IMService.changed();
        if (callback != null) IMService.post(callback::onSuccess);
    }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
