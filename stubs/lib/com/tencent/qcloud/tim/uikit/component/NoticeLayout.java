// Stand-in for TUIKit's NoticeLayout: a one-line notice strip above the chat, hidden until alwaysShow(true).
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only the content text view exists here; the public NoticeLayout also has an extra content view,
 * which this class does not offer.
 */
public class NoticeLayout extends LinearLayout {
    private final TextView content;

    public NoticeLayout(Context context) { this(context, null); }

    public NoticeLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public NoticeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFF7E6);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        content = new TextView(context);
        content.setTextColor(Color.DKGRAY);
        addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setVisibility(GONE);
    }

    public TextView getContent() { return content; }

    public void alwaysShow(boolean show) { setVisibility(show ? VISIBLE : GONE); }
}
