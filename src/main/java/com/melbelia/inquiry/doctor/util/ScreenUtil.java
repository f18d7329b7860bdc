package com.melbelia.inquiry.doctor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * Screen sizes and dp conversion (utilcode's ScreenUtils), and a soft-keyboard open/close listener for
 * an activity's input bar.
 */
public class ScreenUtil {

    public interface OnInputActionListener {
        void onOpen();

        void onClose();
    }

    private final Activity activity;

    public ScreenUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calls the listener when the soft keyboard opens or closes (the window's visible height shrinks or
     * grows back); the view is the input bar the caller shows and hides.
     */
    public void observeInputlayout(View inputLayout, OnInputActionListener listener) {
        KeyboardUtils.registerSoftInputChangedListener(activity.getWindow(), height -> {
            if (height > 0) listener.onOpen();
            else listener.onClose();
        });
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight();
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }
}
