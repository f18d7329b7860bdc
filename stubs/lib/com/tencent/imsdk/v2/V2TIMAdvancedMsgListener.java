// Stand-in for Tencent IM SDK's V2TIMAdvancedMsgListener: every incoming message, whole.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {}
}
