// Stand-in for TUIKit's IMEventListener: IM events TUIKit passes on to the app (here: each new message).
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.v2.V2TIMMessage;

public abstract class IMEventListener {
    public void onNewMessage(V2TIMMessage msg) {}
}
