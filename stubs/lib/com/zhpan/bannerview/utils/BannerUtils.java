package com.zhpan.bannerview.utils;

import android.util.Log;

/** Stand-in for BannerViewPager's BannerUtils: its debug log. */
public final class BannerUtils {
    private BannerUtils() {
    }

    public static void log(String msg) {
        Log.d("BannerView", msg);
    }
}
