// Stand-in for TUIKit's TUIKit entry point: start, sign-in/out and event listeners, on top of the IM SDK
// stand-in (V2TIMManager / IMService).
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IM events reach the app only as new messages, forwarded from the message manager to each
 * IMEventListener; init passes no SDK listener and switches log printing off, so log writes
 * nothing unless the configs turn printing on again later.
 */
public class TUIKit {
    private static final String TAG = "TUIKit";
    private static final TUIKitConfigs configs = new TUIKitConfigs();
    private static final List<IMEventListener> listeners = new CopyOnWriteArrayList<>();
    private static final V2TIMAdvancedMsgListener forward = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            for (IMEventListener l : listeners) l.onNewMessage(msg);
        }
    };
    private static TUIKitConfigs current = configs;

    public static TUIKitConfigs getConfigs() { return current; }

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        if (configs != null) current = configs;
        current.getGeneralConfig().setAppCacheDir(context.getCacheDir().getPath());
        current.getGeneralConfig().enableLogPrint(false);
        V2TIMManager.getInstance().initSDK(context, sdkAppID, new V2TIMSDKConfig(), null);
        V2TIMManager.getMessageManager().addAdvancedMsgListener(forward);
        log("init " + sdkAppID);
    }

    public static void unInit() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(forward);
        V2TIMManager.getInstance().unInitSDK();
        log("unInit");
    }

    public static void login(String userID, String userSig, IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userID, userSig, adapt("login " + userID, callback));
    }

    public static void logout(IUIKitCallBack callback) {
        V2TIMManager.getInstance().logout(adapt("logout", callback));
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeIMEventListener(IMEventListener listener) {
        listeners.remove(listener);
    }

    private static V2TIMCallback adapt(String what, IUIKitCallBack callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                log(what + ": ok");
                if (callback != null) callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                log(what + ": " + code + " " + desc);
                if (callback != null) callback.onError(TAG, code, desc);
            }
        };
    }

    private static void log(String s) {
        if (current.getGeneralConfig().isLogPrint()) Log.i(TAG, s);
    }
}
