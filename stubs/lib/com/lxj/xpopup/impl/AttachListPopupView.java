// Stand-in for XPopup's AttachListPopupView: a small white list shown next to the Builder's atView
// (below it, right-aligned when the anchor is on the right half); a tap closes it and reports the row.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends BasePopupView {
    String[] data = new String[0];
    int[] iconIds;
    OnSelectListener selectListener;

    public AttachListPopupView(Context context) { super(context); }

    public AttachListPopupView setStringData(String[] data, int[] iconIds) {
        this.data = data == null ? new String[0] : data;
        this.iconIds = iconIds;
        return this;
    }

    public AttachListPopupView setOnSelectListener(OnSelectListener listener) { selectListener = listener; return this; }

    @Override
    protected int popupPlacement() { return PLACE_ATTACH; }

    @Override
    protected void initPopupContent() {
        Context c = getContext();
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(Views.round(c, 0xFFFFFFFF, 6, 6, 6, 6));
        box.setElevation(Views.dp(c, 4));
        int pad = Views.dp(c, 16);
        for (int i = 0; i < data.length; i++) {
            final int index = i;
            TextView tv = Views.text(c, data[i], 15, 0xFF333333);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(pad, 0, pad, 0);
            if (iconIds != null && i < iconIds.length && iconIds[i] != 0) {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                tv.setCompoundDrawablePadding(Views.dp(c, 8));
            }
            tv.setClickable(true);
            // Here dismiss() is called before onSelect. XPopup's list popup reports the row first
            // and closes after.
            tv.setOnClickListener(v -> {
                dismiss();
                if (selectListener != null) selectListener.onSelect(index, data[index]);
            });
            box.addView(tv, new LinearLayout.LayoutParams(-1, Views.dp(c, 44)));
        }
        LayoutParams lp = new LayoutParams(-2, -2);
        int m = Views.dp(c, 4);
        lp.setMargins(m, m, m, m);
        box.setMinimumWidth(Views.dp(c, 120));
        addView(box, lp);
    }
}
