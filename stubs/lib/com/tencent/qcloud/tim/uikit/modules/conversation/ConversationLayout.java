// Stand-in for TUIKit's ConversationLayout: the conversation list screen built from plain views: a title bar
// (view id resolved by name: "conversation_title") above a ConversationListLayout.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

/**
 * Looks up the title bar id by name at run time and uses a generated id when the app defines none.
 * initDefault only sets the title and reloads the list, which also reloads itself on attach.
 */
public class ConversationLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final ConversationListLayout conversationList;

    public ConversationLayout(Context context) { this(context, null); }

    public ConversationLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public ConversationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        int id = getResources().getIdentifier("conversation_title", "id", context.getPackageName());
        titleBar.setId(id != 0 ? id : View.generateViewId());
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        conversationList = new ConversationListLayout(context);
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Titles the list and loads the conversations. */
    public void initDefault() {
        titleBar.getMiddleTitle().setText("会话");
        conversationList.reload();
    }

    public ConversationListLayout getConversationList() { return conversationList; }

    public TitleBarLayout getTitleBar() { return titleBar; }
}
