// Stand-in for TUIKit's ConversationInfo: one row of the conversation list.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

/**
 * Plain holder of five unchecked fields; toString shows only id, title and unread count.
 */
public class ConversationInfo {
    private String id;
    private String title;
    private boolean group;
    private int unRead;
    private long lastMessageTime;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public boolean isGroup() { return group; }

    public void setGroup(boolean group) { this.group = group; }

    public int getUnRead() { return unRead; }

    public void setUnRead(int unRead) { this.unRead = unRead; }

    /** Seconds since the epoch. */
    public long getLastMessageTime() { return lastMessageTime; }

    public void setLastMessageTime(long lastMessageTime) { this.lastMessageTime = lastMessageTime; }

    @Override
    public String toString() { return "ConversationInfo{id=" + id + ", title=" + title + ", unRead=" + unRead + "}"; }
}
