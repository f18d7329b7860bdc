// Stand-in for Tencent IM SDK's V2TIMManager: SDK start, sign-in, groups and simple messages, backed by the
// in-process IM service (IMService). The user signature cannot be checked here: any non-empty one is accepted.
package com.tencent.imsdk.v2;

import android.content.Context;

/**
 * Sign-in state lives in IMService fields under the IMService class lock, and each result is
 * posted through IMService.post rather than returned; initSDK ignores sdkAppID and config and
 * always reports a successful connection, and the send priority is passed on without effect.
 */
public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();

    private V2TIMManager() {}

    public static V2TIMManager getInstance() { return INSTANCE; }

    public static V2TIMMessageManager getMessageManager() { return MESSAGE_MANAGER; }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        synchronized (IMService.class) {
            IMService.inited = true;
            IMService.sdkListener = listener;
        }
        if (listener != null) {
            IMService.post(() -> {
                listener.onConnecting();
                listener.onConnectSuccess();
            });
        }
        return true;
    }

    public void unInitSDK() {
        synchronized (IMService.class) {
            IMService.inited = false;
            IMService.sdkListener = null;
            IMService.loginUser = null;
            IMService.joinedGroups.clear();
        }
        IMService.changed();
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        int code = 0;
        String error = null;
        synchronized (IMService.class) {
            if (!IMService.inited) {
                code = 6013;
                error = "sdk not initialized";
            } else if (userID == null || userID.isEmpty()) {
                code = 6017;
                error = "invalid userID";
            } else if (userSig == null || userSig.isEmpty()) {
                code = 70001;
                error = "userSig is empty";
            } else if (!userID.equals(IMService.loginUser)) {
                IMService.loginUser = userID;
                IMService.joinedGroups.clear();
            }
        }
        finish(callback, code, error);
        if (error == null) IMService.changed();
    }

    public void logout(V2TIMCallback callback) {
        synchronized (IMService.class) {
            IMService.loginUser = null;
            IMService.joinedGroups.clear();
        }
        IMService.changed();
        finish(callback, 0, null);
    }

    /** The signed-in user's id, or null. */
    public String getLoginUser() {
        synchronized (IMService.class) {
            return IMService.loginUser;
        }
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        int code = 0;
        String error = null;
        synchronized (IMService.class) {
            if (IMService.loginUser == null) {
                code = 6014;
                error = "not logged in";
            } else if (groupID == null || groupID.isEmpty()) {
                code = 6017;
                error = "invalid groupID";
            } else {
                // Any non-empty group id is joined without checking that the group exists, unlike
                // the public SDK, which fails for an unknown group.
                IMService.joinedGroups.add(groupID);
            }
        }
        finish(callback, code, error);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority,
                                         V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage msg = IMService.newCustom(customData);
        return MESSAGE_MANAGER.sendMessage(msg, null, groupID, priority, false, null,
                callback == null ? null : new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                        if (callback instanceof V2TIMSendCallback) ((V2TIMSendCallback<V2TIMMessage>) callback).onProgress(progress);
                    }

                    @Override
                    public void onSuccess(V2TIMMessage m) { callback.onSuccess(m); }

                    @Override
                    public void onError(int code, String desc) { callback.onError(code, desc); }
                });
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !IMService.simpleListeners.contains(listener)) IMService.simpleListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        IMService.simpleListeners.remove(listener);
    }

    private static void finish(V2TIMCallback callback, int code, String error) {
        if (callback == null) return;
        IMService.post(() -> {
            if (error == null) callback.onSuccess();
            else callback.onError(code, error);
        });
    }
}
