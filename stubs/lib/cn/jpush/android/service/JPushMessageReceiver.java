/*
 * Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service): the receiver the app extends;
 * it turns the broadcasts JPushInterface sends into the callbacks the app overrides.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import java.io.Serializable;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) return;
        String kind = intent.getStringExtra(JPushInterface.EXTRA_KIND);
        Serializable payload = intent.getSerializableExtra(JPushInterface.EXTRA_PAYLOAD);
        if ("arrived".equals(kind)) onNotifyMessageArrived(context, (NotificationMessage) payload);
        else if ("opened".equals(kind)) onNotifyMessageOpened(context, (NotificationMessage) payload);
        else if ("register".equals(kind)) onRegister(context, (String) payload);
        else if ("connected".equals(kind)) onConnected(context, Boolean.TRUE.equals(payload));
    }

    /**
     * This stub's onReceive never calls onMessage or onNotifyMessageDismiss, unlike JPush's
     * receiver, which calls them for custom messages and dismissed notifications.
     */
    public void onMessage(Context context, CustomMessage message) {}

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {}

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {}

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {}

    public void onRegister(Context context, String registrationId) {}

    public void onConnected(Context context, boolean connected) {}
}
