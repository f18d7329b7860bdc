// Stand-in for Tencent IM SDK's old-API TIMMessage: a message of the old API, a view of a V2TIMMessage (the
// constructor is for the TUIKit stand-in, which builds the app's custom messages).
package com.tencent.imsdk;

import com.tencent.imsdk.v2.V2TIMMessage;

public class TIMMessage {
    final V2TIMMessage message;

    public TIMMessage(V2TIMMessage message) { this.message = message; }

    @Override
    public String toString() { return "TIMMessage{" + message + "}"; }
}
