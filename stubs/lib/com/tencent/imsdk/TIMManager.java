// Stand-in for Tencent IM SDK's old-API TIMManager: conversations and the signed-in user, backed by the
// in-process IM service (IMService).
package com.tencent.imsdk;

import com.tencent.imsdk.v2.IMService;
import com.tencent.imsdk.v2.V2TIMManager;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private TIMManager() {}

    public static TIMManager getInstance() { return INSTANCE; }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /** The signed-in user's conversations that hold messages, latest first (empty when signed out). */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        for (IMService.Conversation c : IMService.conversations()) {
            list.add(new TIMConversation(c.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C, c.getId()));
        }
        return list;
    }

    public String getLoginUser() { return V2TIMManager.getInstance().getLoginUser(); }
}
