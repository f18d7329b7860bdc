/*
 * Stand-in for MobSDK (com.mob.MobSDK): records whether the user granted the privacy policy that the
 * Mob services (ShareSDK) need. The app passes no callback (null), so its type is left open.
 */
package com.mob;

public class MobSDK {
    private static volatile boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
