package com.melbelia.inquiry.doctor.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Launcher icon badge (unread push count). The count is announced to the launcher with the
 * BADGE_COUNT_UPDATE broadcast that badge-aware launchers listen for; launchers without badges ignore it.
 */
public class BadgeUtil {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadgeCount(Context context, int count) {
        int n = Math.max(0, count);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE)
                .putExtra("badge_count", n)
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name", component == null ? "" : component.getClassName());
        context.sendBroadcast(intent);
    }

    /** Clears the badge and the stored count that JGReceiver adds to. */
    public static void resetBadgeCount(Context context) {
        MMKVHelper.INSTANCE.setBadge(0);
        setBadgeCount(context, 0);
    }
}
