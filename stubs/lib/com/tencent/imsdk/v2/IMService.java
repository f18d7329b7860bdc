// Stand-in for the Tencent IM service itself (the cloud the SDK talks to and the SDK's local store), kept in
// this process: who is signed in, each signed-in user's one-to-one and group conversations with their messages
// and unread counts, the groups joined, the profiles, and delivery to the listeners the app registers.
//
// A message from another user (a patient, a live audience member) enters through deliver(...), as the service
// would deliver it. Everything else here is the stand-in's own plumbing for the SDK/TUIKit stand-in classes.
// Callbacks run on the main thread: at once when the call comes from it, else posted to it.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class IMService {
    private IMService() {}

    /**
     * Delivers a message sent by another user, as the IM service would.
     *
     * @param fromUserID   the sender's IM id (e.g. "user_12")
     * @param fromNickName the sender's nickname (shown by the app; may be null)
     * @param toUserID     the one-to-one recipient; null = the user signed in now. Ignored for a group message.
     * @param groupID      null for a one-to-one message, else the group (live room) it is posted in
     * @param elemType     V2TIMMessage.V2TIM_ELEM_TYPE_TEXT (content = the text), _CUSTOM (content = the payload,
     *                     sent as UTF-8 bytes) or _IMAGE (content = path of a local image file)
     * @param content      see elemType
     * @return the stored message, or null when it reached nobody: a one-to-one message with no recipient (nobody
     * signed in and toUserID null), or a group message to a group the signed-in user has not joined (live rooms
     * keep no offline messages). A one-to-one message to a user who is not signed in is stored as an offline
     * message: it shows in history and unread counts at their next sign-in, with no listener call.
     */
    public static V2TIMMessage deliver(String fromUserID, String fromNickName, String toUserID, String groupID,
                                       int elemType, String content) {
        V2TIMMessage msg;
        if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) msg = newText(content);
        else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM)
            msg = newCustom(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
        else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) msg = newImage(content);
        else throw new IllegalArgumentException("elemType " + elemType);
        msg.sender = fromUserID;
        msg.nickName = fromNickName;
        msg.self = false;
        boolean online;
        synchronized (IMService.class) {
            if (fromNickName != null) nicks.put(fromUserID, fromNickName);
            msg.faceUrl = faces.get(fromUserID);
            if (groupID != null) {
                if (loginUser == null || !joinedGroups.contains(groupID)) return null;
                msg.groupID = groupID;
                store(loginUser, conversation(loginUser, true, groupID), msg, false);
                online = true;
            } else {
                String to = toUserID != null ? toUserID : loginUser;
                if (to == null) return null;
                msg.userID = fromUserID;
                Conversation c = conversation(to, false, fromUserID);
                // The peer answering means it has opened the chat: what we sent before counts as read.
                for (V2TIMMessage m : c.messages) if (m.self) m.peerRead = true;
                store(to, c, msg, false);
                online = to.equals(loginUser);
            }
        }
        if (online) post(() -> dispatch(msg));
        changed();
        return msg;
    }

    /** One conversation of the signed-in user. */
    public static final class Conversation {
        final String id;
        final boolean group;
        final List<V2TIMMessage> messages = new ArrayList<>();
        int unread;

        Conversation(String id, boolean group) {
            this.id = id;
            this.group = group;
        }

        public String getId() { return id; }

        public boolean isGroup() { return group; }

        public int getUnread() { synchronized (IMService.class) { return unread; } }

        /** Oldest first. */
        public List<V2TIMMessage> getMessages() { synchronized (IMService.class) { return new ArrayList<>(messages); } }

        public V2TIMMessage getLastMessage() {
            synchronized (IMService.class) { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }
        }
    }

    // ---- state ----
    static boolean inited;
    static String loginUser;
    static V2TIMSDKListener sdkListener;
    static final Set<String> joinedGroups = new HashSet<>();
    static final Map<String, String> nicks = new HashMap<>();
    static final Map<String, String> faces = new HashMap<>();
    private static final Map<String, Map<String, Conversation>> stores = new HashMap<>();
    static final List<V2TIMSimpleMsgListener> simpleListeners = new CopyOnWriteArrayList<>();
    static final List<V2TIMAdvancedMsgListener> advancedListeners = new CopyOnWriteArrayList<>();
    private static final List<Runnable> observers = new CopyOnWriteArrayList<>();
    private static final AtomicLong seq = new AtomicLong();
    private static Handler main;

    // ---- plumbing for the stand-in classes ----

    /** The signed-in user's conversations that hold messages, latest first. Empty when nobody is signed in. */
    public static synchronized List<Conversation> conversations() {
        List<Conversation> list = new ArrayList<>();
        if (loginUser == null) return list;
        Map<String, Conversation> store = stores.get(loginUser);
        if (store != null) for (Conversation c : store.values()) if (!c.messages.isEmpty()) list.add(c);
        list.sort((a, b) -> Long.compare(b.getLastMessage().timestamp, a.getLastMessage().timestamp));
        return list;
    }

    /** The signed-in user's conversation with a user or group (created empty), or null when nobody is signed in. */
    public static synchronized Conversation conversation(boolean group, String id) {
        return loginUser == null || id == null ? null : conversation(loginUser, group, id);
    }

    /** Stores a message locally, without sending it (as from sender; read or unread). False when not signed in. */
    public static boolean saveLocal(boolean group, String id, V2TIMMessage msg, String sender, boolean read) {
        synchronized (IMService.class) {
            if (loginUser == null || id == null || msg == null) return false;
            msg.sender = sender != null ? sender : loginUser;
            msg.self = msg.sender.equals(loginUser);
            msg.nickName = msg.self ? nicks.get(loginUser) : nicks.get(msg.sender);
            msg.faceUrl = faces.get(msg.sender);
            if (group) msg.groupID = id; else msg.userID = id;
            store(loginUser, conversation(loginUser, group, id), msg, read || msg.self);
        }
        changed();
        return true;
    }

    /** Deletes the local messages of a conversation. False when not signed in. */
    public static boolean clearLocal(boolean group, String id) {
        synchronized (IMService.class) {
            Conversation c = conversation(group, id);
            if (c == null) return false;
            c.messages.clear();
            c.unread = 0;
        }
        changed();
        return true;
    }

    /** Sets the signed-in user's nickname and avatar (null leaves one as it is). False when not signed in. */
    public static synchronized boolean setSelfProfile(String nickName, String faceUrl) {
        if (loginUser == null) return false;
        if (nickName != null) nicks.put(loginUser, nickName);
        if (faceUrl != null) faces.put(loginUser, faceUrl);
        return true;
    }

    /** The nickname the service knows for a user, or null. */
    public static synchronized String nickName(String userID) { return nicks.get(userID); }

    /** Runs r on the main thread after any change to the stored conversations, until removed. */
    public static void addObserver(Runnable r) { if (!observers.contains(r)) observers.add(r); }

    public static void removeObserver(Runnable r) { observers.remove(r); }

    /** Runs r on the main thread: now when called from it, else posted. */
    public static void post(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        synchronized (IMService.class) {
            if (main == null) main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }

    // ---- package internals ----

    static V2TIMMessage newText(String text) { return new V2TIMMessage(new V2TIMTextElem(text), null, null); }

    static V2TIMMessage newCustom(byte[] data) { return new V2TIMMessage(null, new V2TIMCustomElem(data), null); }

    static V2TIMMessage newImage(String path) { return new V2TIMMessage(null, null, new V2TIMImageElem(path)); }

    /** Stores a message the signed-in user sends; false when not signed in. */
    static boolean storeSent(V2TIMMessage msg, String userID, String groupID, boolean keep) {
        synchronized (IMService.class) {
            if (loginUser == null) return false;
            msg.sender = loginUser;
            msg.self = true;
            msg.nickName = nicks.get(loginUser);
            msg.faceUrl = faces.get(loginUser);
            msg.userID = groupID == null ? userID : null;
            msg.groupID = groupID;
            if (!keep) {
                stamp(msg);
                return true;
            }
            store(loginUser, conversation(loginUser, groupID != null, groupID != null ? groupID : userID), msg, true);
        }
        changed();
        return true;
    }

    static void changed() {
        post(() -> {
            for (Runnable r : observers) r.run();
        });
    }

    private static Conversation conversation(String owner, boolean group, String id) {
        Map<String, Conversation> store = stores.get(owner);
        if (store == null) stores.put(owner, store = new LinkedHashMap<>());
        String key = (group ? "group_" : "c2c_") + id;
        Conversation c = store.get(key);
        if (c == null) store.put(key, c = new Conversation(id, group));
        return c;
    }

    private static void stamp(V2TIMMessage msg) {
        if (msg.msgID == null) msg.msgID = System.currentTimeMillis() + "-" + seq.incrementAndGet();
        msg.timestamp = System.currentTimeMillis() / 1000;
    }

    private static void store(String owner, Conversation c, V2TIMMessage msg, boolean read) {
        stamp(msg);
        c.messages.remove(msg);
        c.messages.add(msg);
        if (!read) c.unread++;
    }

    private static void dispatch(V2TIMMessage msg) {
        for (V2TIMAdvancedMsgListener l : advancedListeners) l.onRecvNewMessage(msg);
        for (V2TIMSimpleMsgListener l : simpleListeners) {
            if (msg.groupID == null) {
                V2TIMUserInfo from = new V2TIMUserInfo(msg.sender, msg.nickName);
                if (msg.textElem != null) l.onRecvC2CTextMessage(msg.msgID, from, msg.textElem.getText());
                if (msg.customElem != null) l.onRecvC2CCustomMessage(msg.msgID, from, msg.customElem.getData());
            } else {
                V2TIMGroupMemberInfo from = new V2TIMGroupMemberInfo(msg.sender, msg.nickName);
                if (msg.textElem != null) l.onRecvGroupTextMessage(msg.msgID, msg.groupID, from, msg.textElem.getText());
                if (msg.customElem != null)
                    l.onRecvGroupCustomMessage(msg.msgID, msg.groupID, from, msg.customElem.getData());
            }
        }
    }
}
