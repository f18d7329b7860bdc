/*
 * Logs the doctor into the Tencent IM UI kit and listens for one-to-one custom messages that
 * announce incoming calls. onCreate initialises the kit and logs in with the user read from MMKV
 * when the service object is built. onStartCommand attaches one static listener to the IM manager,
 * and the static stop method both stops the service and detaches that listener. The listener
 * parses each custom message as JSON, tags it with the sender's nickname and hands it to the
 * message controller, dropping messages that come too soon after the last forwarded one.
 */
package com.melbelia.inquiry.doctor.business;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melbelia.inquiry.doctor.api.response.User;
import com.melbelia.inquiry.doctor.trtc.IMCustomMessage;
import com.melbelia.inquiry.doctor.trtc.message.IMCustomMessageController;
import com.melbelia.inquiry.doctor.util.JsonUtil;
import com.melbelia.inquiry.doctor.util.MMKVHelper;
import com.melbelia.inquiry.doctor.util.TencentUtils;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import timber.log.Timber;

public class CallService extends Service {

    /**
     * Read once when the service is constructed; onCreate needs it to be non-null for the login
     * id, signature, avatar and name.
     */
    private final User user = MMKVHelper.INSTANCE.getUser();

    public static void start(Context context) {
        context.startService(new Intent(context, CallService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.e("onStartCommand");
        V2TIMManager.getInstance().addSimpleMsgListener(tmiListener);
        return super.onStartCommand(intent, START_STICKY, startId);
    }


    public static void stop(Context context) {
        context.stopService(new Intent(context, CallService.class));
        // Because the listener is static, it can be detached here without a service instance.
        V2TIMManager.getInstance().removeSimpleMsgListener(tmiListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TencentUtils.initTUIKit(getApplicationContext());
        TUIKit.login(user.getTxId(), user.getUserSig(), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object o) {
                Timber.e("loginTUIkit登录成功");
                // The avatar and name are pushed to the kit only after the login succeeds.
                TencentUtils.setAvatar(user.getAvatar(), user.getName());

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Timber.e("loginTUIkit登录失败" + errMsg);
            }
        });
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is driven only through the start and stop helpers.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // 上一次处理来电消息的时间，用于过滤间隔过短的重复消息
    private static Long reciveTime = 0L;

    /**
     * Static, so the same listener object is shared by the start and stop paths.
     */
    private static V2TIMSimpleMsgListener tmiListener = new V2TIMSimpleMsgListener() {


        @Override
        public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
            super.onRecvC2CTextMessage(msgID, sender, text);
        }

        @Override
        public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
            super.onRecvC2CCustomMessage(msgID, sender, customData);
            String json = new String(customData);
            IMCustomMessage message = new IMCustomMessage();
            message = JsonUtil.fromJson(json, IMCustomMessage.class);
            // If the JSON cannot be parsed into a message, the result is null and the message is
            // ignored.
            if (null == message) {
                return;
            }
            message.setNickName(sender.getNickName());
            Timber.e("CallService接收消息：" + message);

            long currentTime = System.currentTimeMillis();
            long sendTime = message.getSendTime();
            // A send time of zero skips the throttle and is always forwarded. Otherwise, if the
            // last forwarded message was stamped at 1000 ms and this one arrives at 1150 ms, the
            // 150 ms gap is under 200 and the message is dropped. At 1250 ms it would be
            // forwarded, and the stamp would move to 1250.
            if (message.getSendTime() == 0) {
                reciveTime = System.currentTimeMillis();
                IMCustomMessageController.INSTANCE.onNewComingCall(message);
            } else if (System.currentTimeMillis() - reciveTime < 200) {
                Timber.e("时间间隔太小");
            } else {
                reciveTime = System.currentTimeMillis();
                IMCustomMessageController.INSTANCE.onNewComingCall(message);
            }

        }

        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            super.onRecvGroupTextMessage(msgID, groupID, sender, text);
        }


    };

}
