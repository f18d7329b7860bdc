// Stand-in for XPopup's BottomListPopupView: a bottom sheet with an optional title and one row per
// string (optional icons, the checked row marked); a tap closes it and reports the row.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends BottomPopupView {
    CharSequence title;
    String[] data = new String[0];
    int[] iconIds;
    int checkedPosition = -1;
    OnSelectListener selectListener;

    public BottomListPopupView(Context context) { super(context); }

    public BottomListPopupView setStringData(CharSequence title, String[] data, int[] iconIds) {
        this.title = title;
        this.data = data == null ? new String[0] : data;
        this.iconIds = iconIds;
        return this;
    }

    public BottomListPopupView setCheckedPosition(int position) { checkedPosition = position; return this; }

    public BottomListPopupView setOnSelectListener(OnSelectListener listener) { selectListener = listener; return this; }

    @Override
    protected int getMaxHeight() {
        return (int) (getResources().getDisplayMetrics().heightPixels * 0.7f);
    }

    @Override
    protected void initPopupContent() {
        Context c = getContext();
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(Views.round(c, 0xFFFFFFFF, 12, 12, 0, 0));
        if (!TextUtils.isEmpty(title)) {
            TextView t = Views.text(c, title, 16, 0xFF333333);
            box.addView(t, new LinearLayout.LayoutParams(-1, Views.dp(c, 50)));
        }
        LinearLayout rows = new LinearLayout(c);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < data.length; i++) rows.addView(row(c, i), new LinearLayout.LayoutParams(-1, Views.dp(c, 50)));
        ScrollView scroll = new ScrollView(c);
        scroll.addView(rows);
        box.addView(scroll, new LinearLayout.LayoutParams(-1, -2));
        addView(box, new LayoutParams(-1, -2));
    }

    private View row(Context c, int i) {
        boolean checked = i == checkedPosition;
        TextView tv = Views.text(c, checked ? data[i] + "  ✓" : data[i], 15, checked ? 0xFF1E88E5 : 0xFF333333);
        if (iconIds != null && i < iconIds.length && iconIds[i] != 0) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(iconIds[i], 0, 0, 0);
            tv.setCompoundDrawablePadding(Views.dp(c, 8));
        }
        tv.setClickable(true);
        // dismiss() runs before onSelect here. XPopup's BottomListPopupView calls onSelect first
        // and then closes.
        tv.setOnClickListener(v -> {
            dismiss();
            if (selectListener != null) selectListener.onSelect(i, data[i]);
        });
        return tv;
    }
}
