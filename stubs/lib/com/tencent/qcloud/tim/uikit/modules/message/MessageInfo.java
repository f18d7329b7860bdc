// Stand-in for TUIKit's MessageInfo: a chat message as the kit shows it (wraps the SDK's V2TIMMessage).
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class MessageInfo {
    private final V2TIMMessage timMessage;

    MessageInfo(V2TIMMessage timMessage) { this.timMessage = timMessage; }

    public V2TIMMessage getTimMessage() { return timMessage; }

    public boolean isSelf() { return timMessage.isSelf(); }
}
