// Stand-in for XPopup's LoadingPopupView: a centred dark box with a spinner and an optional title.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {
    private CharSequence title;
    private TextView titleView;

    public LoadingPopupView(Context context) { super(context); }

    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    @Override
    protected void initPopupContent() {
        Context c = getContext();
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(android.view.Gravity.CENTER);
        int p = Views.dp(c, 20);
        box.setPadding(p, p, p, p);
        box.setMinimumWidth(Views.dp(c, 100));
        box.setBackground(Views.round(c, 0xCC000000, 10, 10, 10, 10));
        box.addView(new ProgressBar(c), new LinearLayout.LayoutParams(Views.dp(c, 40), Views.dp(c, 40)));
        titleView = Views.text(c, title, 14, 0xFFFFFFFF);
        titleView.setPadding(0, Views.dp(c, 10), 0, 0);
        box.addView(titleView);
        addView(box);
        setTitle(title);
    }
}
