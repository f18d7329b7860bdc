/*
 * Handles JPush callbacks for the app. Both notification handlers split the notification extras on
 * commas and choose a branch by the second field. When a notification is opened, the matching
 * screen is started in a new task. When one arrives, an event-bus signal is posted for some types,
 * and the launcher badge count stored in MMKV is then raised by one. Custom messages, dismissals,
 * registration and connection changes are only logged.
 */
package com.melbelia.inquiry.doctor.business;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.melbelia.inquiry.doctor.business.workbench.AfterSaleOrderActivity;
import com.melbelia.inquiry.doctor.business.workbench.FreeClinicServiceActivity;
import com.melbelia.inquiry.doctor.business.workbench.InquiryServiceActivity;
import com.melbelia.inquiry.doctor.business.workbench.ServiceManagementActivity;
import com.melbelia.inquiry.doctor.util.BadgeUtil;
import com.melbelia.inquiry.doctor.util.MMKVHelper;
import com.jeremyliao.liveeventbus.LiveEventBus;

import timber.log.Timber;

public class JGReceiver extends JPushMessageReceiver {
    private static final String TAG = "PushMessageReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Timber.e("[onMessage] " + customMessage);
    }


    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {

        Timber.e("[onNotifyMessageOpened] " + message);
        //点击消息打开APP

        String[] exs = message.notificationExtras.split(",");
        if (exs[1].contains("2")) {//服务管理
            try {
                Intent intent = new Intent(context, ServiceManagementActivity.class);
                // NEW_TASK is required to start an activity from the receiver's non-activity
                // context. CLEAR_TOP brings an existing instance forward by finishing the
                // activities above it. Any launch failure is caught and logged.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (Throwable throwable) {
                Timber.e(throwable.toString());
            }
        } else if (exs[1].contains("13")) {//售后订单
            try {
                Intent intent = new Intent(context, AfterSaleOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (Throwable throwable) {
                Timber.e(throwable.toString());
            }
        } else if (exs[1].contains("14")) {//公益行
            try {
                Intent intent = new Intent(context, FreeClinicServiceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (Throwable throwable) {
                Timber.e(throwable.toString());
            }
        } else if (exs[1].contains("16")) {//音视频通话
            try {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (Throwable throwable) {
                Timber.e(throwable.toString());
            }
        } else if (exs[1].contains("17")) {//咨询服务
            try {
                Intent intent = new Intent(context, InquiryServiceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (Throwable throwable) {
                Timber.e(throwable.toString());
            }
        }

    }



    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {

        Timber.e("[onNotifyMessageArrived] " + message);

        String[] exs = message.notificationExtras.split(",");
        // Uses the same substring order as the open handler; types 16 and 17 are only logged and
        // post no event.
        if (exs[1].contains("2")) {
            Timber.e("咨询服务通知");
            LiveEventBus.get("2043").post(null);
        } else if (exs[1].contains("13")) {
            Timber.e("售后订单通知");
            LiveEventBus.get("2040").post(null);
        } else if (exs[1].contains("14")) {
            Timber.e("公益行通知");
            LiveEventBus.get("2039").post(null);
        } else if (exs[1].contains("16")) {
            Timber.e("音视频通话通知");

        } else if (exs[1].contains("17")) {
            Timber.e("咨询服务通知");
        }


        // 角标数加一
        int badge = MMKVHelper.INSTANCE.getBadge();
        badge += 1;
        BadgeUtil.setBadgeCount(context, badge);
        MMKVHelper.INSTANCE.setBadge(badge);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Timber.e("[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String s) {
        Timber.e("[onRegister] " + s);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        Timber.e("[onConnected] " + b);
    }
}
