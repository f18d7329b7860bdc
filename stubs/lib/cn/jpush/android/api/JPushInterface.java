/*
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api), the push service, which cannot be reached
 * from here. init registers this install (a registration id kept in SharedPreferences "jpush") and
 * tells the app's receiver; setAlias / deleteAlias keep or drop the alias in the same preferences
 * (key "alias"). A notification arriving or opened enters through deliverNotification(context, message,
 * opened): it is broadcast, as the real service does, with action RECEIVE_MESSAGE to this package, and
 * the app's JPushMessageReceiver (declared in the manifest with that action) gets it on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import java.io.Serializable;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_PAYLOAD = "payload";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs.edit().putString("registrationId", id).apply();
        }
        send(context, "register", id);
        send(context, "connected", Boolean.TRUE);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
    }

    /** A notification arrived (opened = false) or the user opened it (opened = true). */
    public static void deliverNotification(Context context, NotificationMessage message, boolean opened) {
        send(context, opened ? "opened" : "arrived", message);
    }

    private static void send(Context context, String kind, Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra(EXTRA_KIND, kind).putExtra(EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
