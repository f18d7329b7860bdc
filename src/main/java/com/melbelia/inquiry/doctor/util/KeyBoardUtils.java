package com.melbelia.inquiry.doctor.util;

import android.app.Activity;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;

/** Soft keyboard helpers (utilcode's KeyboardUtils does the work). */
public class KeyBoardUtils {
    /** Hides the keyboard shown for the given field. */
    public static void closeKeybord(Activity activity, EditText editText) {
        if (editText != null) {
            KeyboardUtils.hideSoftInput(editText);
        } else {
            KeyboardUtils.hideSoftInput(activity);
        }
    }

    /** Hides the keyboard of whatever has focus in the activity. */
    public static void hideSoftKeyboard(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }
}
