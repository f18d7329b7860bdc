// Stand-in for the app's addition to TUIKit, MessageInfo1: a custom message built for the old IM API (TIMMessage).
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMMessage;

public class MessageInfo1 {
    private final TIMMessage timMessage;

    MessageInfo1(TIMMessage timMessage) { this.timMessage = timMessage; }

    public TIMMessage getTIMMessage() { return timMessage; }
}
