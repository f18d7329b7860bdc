package cn.forward.androids.utils;

import android.content.Context;
import android.content.res.Resources;

/** Stand-in for Androids' Util: the screen width in px (the system's when context is null). */
public final class Util {
    private Util() {
    }

    public static int getScreenWidth(Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().widthPixels;
    }
}
