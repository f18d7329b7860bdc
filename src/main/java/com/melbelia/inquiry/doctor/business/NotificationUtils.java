/*
 * Builds and posts Android status-bar notifications through one shared instance that wraps the
 * first Context passed to instance(). On Android O and later the constructor registers a default
 * channel, and builders there are created against a channel id. Older releases get a builder with
 * no channel and default priority. The getNotification overloads fill a NotificationCompat.Builder
 * with title, text and auto-cancel. The sendNotification overloads build it and hand it to the
 * lazily fetched NotificationManager under a notification id, which is 1 unless the caller gives
 * one.
 */
package com.melbelia.inquiry.doctor.business;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

@SuppressLint("NewApi")
public class NotificationUtils extends ContextWrapper {

    /**
     * Cached on the first getManager() call so the system service lookup happens once.
     */
    private NotificationManager mManager;
    public static final String CHANNEL_ID = "default";

    private static final String CHANNEL_NAME = "Default Channel";

    private static final String CHANNEL_DESCRIPTION = "this is default channel!";

    /**
     * Shared instance; once it is set, any later context passed to instance() is ignored.
     */
    private static NotificationUtils sNotificationUtils;

    private NotificationUtils(Context base) {
        super(base);
        // Channels exist only from Android O; registering here means the default channel is
        // present before anything is posted to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    public static NotificationUtils instance(Context context) {
        if (sNotificationUtils == null)
            sNotificationUtils = new NotificationUtils(context);
        return sNotificationUtils;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        createNotificationChannel(CHANNEL_ID,  CHANNEL_NAME);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel(String channelId, String channelName) {
        // Every channel made here, whatever its id, gets the same description, lights, vibration
        // and lock-screen settings.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(CHANNEL_DESCRIPTION);
        channel.canBypassDnd(); //可否绕过，请勿打扰模式
        channel.enableLights(true);//闪光
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏不显示通知
        channel.setLightColor(Color.RED);//指定闪光是的灯光颜色
        channel.canShowBadge();//桌面launcher消息角标
        channel.enableVibration(true);//是否允许震动
        channel.getAudioAttributes();//获取系统通知响铃声音配置
        channel.getGroup();//获取通知渠道组
        channel.setBypassDnd(true);//设置可以绕过，请勿打扰模式
        channel.setVibrationPattern(new long[]{100, 100, 200});//震动的模式，震3次，第一次100，第二次100，第三次200毫秒
        channel.shouldShowLights();//是否会闪光

        // getManager() fetches the manager on first use, so this also works when called from the
        // constructor.
        getManager().createNotificationChannel(channel);
    }

    /**
     * 获取通知管理器
     */
    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * 得到通知的NotificationCompat.Builder
     */
    public NotificationCompat.Builder getNotification() {
        return getNotification(CHANNEL_ID);
    }

    /**
     * 创建通知
     */

    public NotificationCompat.Builder getNotification(String channelId) {

        NotificationCompat.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From Android O the builder is tied to channelId, so a custom id needs
            // createNotificationChannel(id, name) to have been called beforehand.
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        } else {
            // Below O there are no channels, so importance is set per notification through its
            // priority instead.
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        return builder;
    }

    public NotificationCompat.Builder getNotification(String title, String desp) {
        return getNotification(title, desp, CHANNEL_ID);
    }

    public NotificationCompat.Builder getNotification(String title, String desp, String channelId) {
        NotificationCompat.Builder notification = getNotification(channelId);
        notification.setContentTitle(title); //设置通知的标题
        notification.setContentText(desp);   //设置通知的内容
        notification.setAutoCancel(true); //设置点击通知后自动删除通知
        return notification;
    }

    public void sendNotification(NotificationCompat.Builder builder) {
        // Posts under id 1, so it replaces whatever any other id-1 overload last showed.
        sendNotification(1, builder);
    }

    /**
     * requestCode is the notification id; posting again with the same one updates that
     * notification in place.
     */
    public void sendNotification(int requestCode, NotificationCompat.Builder builder) {
        getManager().notify(requestCode, builder.build());
    }

    /**
     * Same as sendNotification(1, title, desp), so repeated calls replace one another.
     */
    public void sendNotification(String title, String desp) {
        NotificationCompat.Builder notification = getNotification(title, desp);
        getManager().notify(1, notification.build());
    }

    public void sendNotification(int requestCode, String title, String desp) {
        NotificationCompat.Builder notification = getNotification(title, desp);
        getManager().notify(requestCode, notification.build());
    }

    public void sendNotification(int requestCode, String title, String desp, Intent intent) {
        // The notification id is the request code, so each notification keeps its own PendingIntent,
        // and a reposted id takes the new extras. FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = getNotification(title, desp).setContentIntent(pendingIntent);
        getManager().notify(requestCode, notification.build());
    }

    /**
     * Here requestCode is handed to RemoteViews as the layout resource id rather than used as the
     * notification id; the notification is always posted under id 3, so each call replaces the
     * previous custom one.
     */
    public void sendNotification(int requestCode, INotifyRender iNotifyRender) {
        NotificationCompat.Builder builder = getNotification();
        builder.setAutoCancel(true);
        RemoteViews remoteView = new RemoteViews(getPackageName(), requestCode);
        // The render callback may be null, in which case the custom layout is shown unchanged.
        if (null != iNotifyRender) iNotifyRender.render(remoteView);
        builder.setCustomContentView(remoteView);
        getManager().notify(3, builder.build());
    }

    public PendingIntent createIntent(Intent intent) {
        // Request code -1 is fixed, so intents that match by action, data and component share one
        // PendingIntent, and each call replaces its extras.
        return PendingIntent.getActivity(this, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Callback that fills in the custom RemoteViews before they are attached to the notification.
     */
    public interface INotifyRender {
        void render(RemoteViews remoteViews);
    }

}
