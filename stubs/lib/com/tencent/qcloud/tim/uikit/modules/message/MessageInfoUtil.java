// Stand-in for TUIKit's MessageInfoUtil: builds the kit's message objects (text, the app's custom JSON message)
// and wraps SDK messages for display.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;

public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        return new MessageInfo(V2TIMManager.getMessageManager().createTextMessage(text));
    }

    public static MessageInfo1 buildCustomMessage1(String data) {
        byte[] bytes = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
        return new MessageInfo1(new TIMMessage(V2TIMManager.getMessageManager().createCustomMessage(bytes)));
    }

    public static MessageInfo convertTIMMessage2MessageInfo(V2TIMMessage message) {
        return message == null ? null : new MessageInfo(message);
    }
}
