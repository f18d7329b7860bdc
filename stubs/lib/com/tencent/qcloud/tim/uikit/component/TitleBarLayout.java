// Stand-in for TUIKit's TitleBarLayout: a title bar (back arrow that closes the activity, title, right icon).
// Its view id is resolved by name by the layout that holds it ("chat_title_bar", "conversation_title").
package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The back arrow always closes the hosting activity and the right icon has no click handling; the
 * public class offers setOnLeftClickListener and setOnRightClickListener, which are absent here.
 */
public class TitleBarLayout extends LinearLayout {
    private final ImageView leftIcon;
    private final TextView middleTitle;
    private final ImageView rightIconView;
    private int rightIcon;

    public TitleBarLayout(Context context) { this(context, null); }

    public TitleBarLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = dp(44);
        setMinimumHeight(size);
        leftIcon = new ImageView(context);
        leftIcon.setImageResource(android.R.drawable.ic_media_previous);
        leftIcon.setOnClickListener(v -> {
            if (getContext() instanceof Activity) ((Activity) getContext()).finish();
        });
        addView(leftIcon, new LayoutParams(size, size));
        middleTitle = new TextView(context);
        middleTitle.setGravity(Gravity.CENTER);
        middleTitle.setTextColor(Color.BLACK);
        middleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        middleTitle.setSingleLine(true);
        addView(middleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        rightIconView = new ImageView(context);
        addView(rightIconView, new LayoutParams(size, size));
    }

    public TextView getMiddleTitle() { return middleTitle; }

    public void setRightIcon(int resId) {
        rightIcon = resId;
        rightIconView.setImageResource(resId);
    }

    public int getRightIcon() { return rightIcon; }

    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }
}
