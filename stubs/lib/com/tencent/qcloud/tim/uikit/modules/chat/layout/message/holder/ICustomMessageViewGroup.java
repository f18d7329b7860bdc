// Stand-in for TUIKit's ICustomMessageViewGroup: the message row a custom-message drawer puts its view into.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageItemView(View view);
}
