// Stand-in for XPopup's ConfirmPopupView: a centred white box with title, content and
// cancel / confirm buttons; each button closes the popup, then runs its listener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    CharSequence title, content, cancelText = "取消", confirmText = "确定";
    OnConfirmListener confirmListener;
    OnCancelListener cancelListener;
    boolean hideCancel;

    public ConfirmPopupView(Context context) { super(context); }

    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content) {
        this.title = title;
        this.content = content;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence text) { if (text != null) cancelText = text; return this; }

    public ConfirmPopupView setConfirmText(CharSequence text) { if (text != null) confirmText = text; return this; }

    public ConfirmPopupView setListener(OnConfirmListener confirm, OnCancelListener cancel) {
        confirmListener = confirm;
        cancelListener = cancel;
        return this;
    }

    public ConfirmPopupView setHideCancel(boolean hide) { hideCancel = hide; return this; }

    @Override
    protected void initPopupContent() {
        Context c = getContext();
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(Views.round(c, 0xFFFFFFFF, 10, 10, 10, 10));
        int p = Views.dp(c, 20);
        if (!TextUtils.isEmpty(title)) {
            TextView t = Views.text(c, title, 17, 0xFF333333);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            t.setPadding(p, p, p, 0);
            box.addView(t, new LinearLayout.LayoutParams(-1, -2));
        }
        TextView body = Views.text(c, content, 15, 0xFF666666);
        body.setPadding(p, p, p, p);
        box.addView(body, new LinearLayout.LayoutParams(-1, -2));
        View line = new View(c);
        line.setBackgroundColor(0xFFEEEEEE);
        box.addView(line, new LinearLayout.LayoutParams(-1, 1));
        LinearLayout buttons = new LinearLayout(c);
        if (!hideCancel) {
            TextView cancel = button(c, cancelText, 0xFF666666);
            // In this stub both buttons call dismiss() before their listener. XPopup's
            // ConfirmPopupView runs onCancel or onConfirm first and dismisses afterwards.
            cancel.setOnClickListener(v -> {
                dismiss();
                if (cancelListener != null) cancelListener.onCancel();
            });
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, Views.dp(c, 48), 1));
            View sep = new View(c);
            sep.setBackgroundColor(0xFFEEEEEE);
            buttons.addView(sep, new LinearLayout.LayoutParams(1, -1));
        }
        TextView confirm = button(c, confirmText, 0xFF1E88E5);
        confirm.setOnClickListener(v -> {
            dismiss();
            if (confirmListener != null) confirmListener.onConfirm();
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, Views.dp(c, 48), 1));
        box.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        addView(box, new LayoutParams(-1, -2));
    }

    private static TextView button(Context c, CharSequence text, int color) {
        TextView b = Views.text(c, text, 16, color);
        b.setClickable(true);
        return b;
    }
}
