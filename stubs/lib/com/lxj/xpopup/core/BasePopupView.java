// Stand-in for XPopup's BasePopupView: the popup is itself a FrameLayout holding the views of
// getImplLayoutId() (inflated on the first show, before onCreate), shown in a full-window
// transparent Dialog and placed there by the subclass kind (centre, bottom, below an anchor
// view, attached to an anchor, full screen). Lifecycle: onCreate once, onShow and onDismiss on
// every show/dismiss; the PopupInfo callback is told the same.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.lxj.xpopup.enums.PopupPosition;

public abstract class BasePopupView extends FrameLayout {
    protected static final int PLACE_CENTER = 0, PLACE_BOTTOM = 1, PLACE_PART_SHADOW = 2,
            PLACE_ATTACH = 3, PLACE_FULL = 4;
    private static final int SHADOW = 0x7F000000;

    public PopupInfo popupInfo = new PopupInfo();
    private Dialog dialog;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        setClickable(true); // taps inside never reach the outside-touch handler
    }

    /** The layout inflated into this view; 0 = none (the built-in popups add views in code). */
    protected int getImplLayoutId() { return 0; }

    /** Height cap in px, 0 = none. */
    protected int getMaxHeight() { return 0; }

    /** Width cap in px, 0 = none. */
    protected int getMaxWidth() { return 0; }

    protected void onCreate() {}

    protected void onShow() {}

    protected void onDismiss() {}

    /** Where the popup goes in its window: one of the PLACE_ constants. */
    protected int popupPlacement() { return PLACE_CENTER; }

    /** Fills this view once, before onCreate. */
    protected void initPopupContent() {
        int id = getImplLayoutId();
        if (id != 0) LayoutInflater.from(getContext()).inflate(id, this, true);
    }

    public boolean isShow() { return showing; }

    public boolean isDismiss() { return !showing; }

    /** The dialog that shows the popup, null while it is not shown. */
    public Dialog getDialog() { return dialog; }

    public BasePopupView show() {
        if (showing) return this;
        Activity activity = activityOf(getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) return this;
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
            if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onCreated();
        }
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.beforeShow();
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);

        Root root = new Root(getContext());
        Dialog d = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog = d;
        showing = true;
        d.setContentView(root, new ViewGroup.LayoutParams(-1, -1));
        d.setCancelable(false);
        d.setOnKeyListener((di, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                boolean consumed = popupInfo.xPopupCallback != null && popupInfo.xPopupCallback.onBackPressed();
                if (!consumed && popupInfo.dismissOnBackPressed) dismiss();
            }
            return true;
        });
        d.setOnDismissListener(this::afterDismiss);
        Window w = d.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(0));
            w.setLayout(-1, -1);
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | (popupInfo.autoOpenSoftInput ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : 0));
        }
        // The dialog appears at once, with no show animation, and onShow runs on a later frame
        // through post. XPopup instead animates the popup in, fading in the shadow, and calls
        // onShow only after that animation ends.
        d.show();
        post(() -> {
            if (!showing || dialog != d) return;
            if (popupInfo.autoOpenSoftInput) openSoftInput();
            onShow();
            if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onShow();
        });
        return this;
    }

    public void dismiss() {
        Dialog d = dialog;
        if (d == null || !showing) return;
        try {
            // The dialog closes with no dismiss animation, and afterDismiss then runs onDismiss
            // through the dialog's dismiss listener. XPopup instead plays the popup's dismiss
            // animation before it calls onDismiss.
            d.dismiss();
        } catch (RuntimeException e) { // window already gone with its activity
            afterDismiss(d);
        }
    }

    private void afterDismiss(DialogInterface d) {
        if (d != dialog) return;
        dialog = null;
        showing = false;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss();
    }

    private void openSoftInput() {
        EditText et = firstEditText(this);
        if (et == null) return;
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    private static EditText firstEditText(View v) {
        if (v instanceof EditText && v.isShown()) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText et = firstEditText(g.getChildAt(i));
                if (et != null) return et;
            }
        }
        return null;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = getMaxWidth(), maxH = getMaxHeight();
        if (maxW > 0) widthMeasureSpec = cap(widthMeasureSpec, maxW);
        if (maxH > 0) heightMeasureSpec = cap(heightMeasureSpec, maxH);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static int cap(int spec, int max) {
        int mode = MeasureSpec.getMode(spec);
        if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        return MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(spec), max), mode);
    }

    /** The dialog's content: shadow, outside-touch handling, and the popup placed in it. */
    private final class Root extends FrameLayout {
        private final int place = popupPlacement();
        private final View anchor = popupInfo.atView;
        private View shadow;

        Root(Context context) {
            super(context);
            boolean anchored = anchor != null && (place == PLACE_PART_SHADOW || place == PLACE_ATTACH);
            if (place == PLACE_PART_SHADOW && anchor != null) {
                if (popupInfo.hasShadowBg) {
                    shadow = new View(context);
                    shadow.setBackgroundColor(SHADOW);
                    addView(shadow, new LayoutParams(-1, -1));
                }
            } else if (popupInfo.hasShadowBg && place != PLACE_FULL) {
                setBackgroundColor(SHADOW);
            }
            int w = place == PLACE_CENTER || place == PLACE_ATTACH ? -2 : -1;
            int h = place == PLACE_FULL ? -1 : -2;
            int gravity;
            if (place == PLACE_CENTER || (place == PLACE_ATTACH && !anchored)) gravity = Gravity.CENTER;
            else if (place == PLACE_BOTTOM) gravity = Gravity.BOTTOM;
            else gravity = Gravity.TOP | Gravity.START;
            BasePopupView.this.setTranslationX(0);
            BasePopupView.this.setTranslationY(0);
            addView(BasePopupView.this, new LayoutParams(w, h, gravity));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && popupInfo.dismissOnTouchOutside) dismiss();
            return true;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (anchor == null || (place != PLACE_PART_SHADOW && place != PLACE_ATTACH)) return;
            int[] a = new int[2], o = new int[2];
            anchor.getLocationOnScreen(a);
            getLocationOnScreen(o);
            int ax = a[0] - o[0], ay = a[1] - o[1];
            int aw = anchor.getWidth(), ah = anchor.getHeight();
            View p = BasePopupView.this;
            int pw = p.getWidth(), ph = p.getHeight();
            boolean above = popupInfo.popupPosition == PopupPosition.Top;
            if (place == PLACE_PART_SHADOW) {
                if (above) {
                    p.setTranslationY(Math.max(0, ay - ph - popupInfo.offsetY));
                    if (shadow != null) shadow.setTranslationY(ay - getHeight());
                } else {
                    p.setTranslationY(ay + ah + popupInfo.offsetY);
                    if (shadow != null) shadow.setTranslationY(ay + ah);
                }
                return;
            }
            int x = ax + aw / 2 > getWidth() / 2 ? ax + aw - pw : ax;
            x = Math.max(0, Math.min(x + popupInfo.offsetX, getWidth() - pw));
            int y = ay + ah + popupInfo.offsetY;
            if (above || (y + ph > getHeight() && ay - ph >= 0)) y = ay - ph - popupInfo.offsetY;
            p.setTranslationX(x);
            p.setTranslationY(Math.max(0, y));
        }
    }
}
