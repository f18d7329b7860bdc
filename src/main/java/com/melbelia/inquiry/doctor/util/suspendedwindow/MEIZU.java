package com.melbelia.inquiry.doctor.util.suspendedwindow;

import android.os.Build;

/** Meizu's Flyme OS, whose overlay-permission page takes no package URI. */
public class MEIZU {
    public static boolean isMeizuFlymeOS() {
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
        return display.toLowerCase().contains("flyme") || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
