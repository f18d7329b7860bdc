package com.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Status view laid over a list: loading, empty, or network error (tap to reload). showContent()
 * hides it so the list shows through. It starts in the loading state.
 */
public class TipLayout extends FrameLayout {

    /** Called when the user taps the network-error view. */
    public interface OnReloadClick {
        void onReload();
    }

    private final ProgressBar progress;
    private final TextView message;
    private OnReloadClick onReloadClick;

    public TipLayout(Context context) {
        this(context, null);
    }

    public TipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        message.setTextColor(Color.GRAY);
        message.setGravity(Gravity.CENTER);
        box.addView(progress);
        box.addView(message);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        showLoading();
    }

    public void setOnReloadClick(OnReloadClick onReloadClick) {
        this.onReloadClick = onReloadClick;
    }

    public void showLoading() {
        show(true, "加载中…");
        setOnClickListener(null);
    }

    public void showEmpty() {
        show(false, "暂无数据");
        setOnClickListener(null);
    }

    public void showNetError() {
        show(false, "网络异常，点击重新加载");
        setOnClickListener(v -> {
            if (onReloadClick != null) {
                showLoading();
                onReloadClick.onReload();
            }
        });
    }

    public void showContent() {
        setVisibility(GONE);
    }

    /** The message shown now (empty when the content is shown). */
    public CharSequence getMessage() {
        return getVisibility() == VISIBLE ? message.getText() : "";
    }

    private void show(boolean loading, String text) {
        setVisibility(VISIBLE);
        progress.setVisibility(loading ? VISIBLE : GONE);
        message.setText(text);
    }
}
