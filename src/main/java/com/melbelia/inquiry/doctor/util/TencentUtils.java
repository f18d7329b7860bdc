/*
 * Sets up Tencent Cloud IM for the app through two paths: the TUIKit UI layer and the lower-level
 * V2TIM SDK. initTUIKit applies configuration, initialises the kit, then logs in with the user
 * stored by MMKVHelper. A successful TUIKit login chains into setAvatar, which pushes the avatar
 * and nickname to the user's own profile. initTimSDK initialises the V2TIM SDK with connection
 * listeners that log state and log the user out when kicked offline or when the signature expires,
 * and imLoginTimSDK performs the matching V2TIM login. isMainProcess reports whether the current
 * process is the app's main process.
 */
package com.melbelia.inquiry.doctor.util;

import android.app.ActivityManager;
import android.content.Context;

import com.blankj.utilcode.util.PathUtils;
import com.melbelia.inquiry.doctor.api.response.User;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class TencentUtils {

    // 腾讯云IM的SDKAppID
    public static final int SDKAPPID = 0;

    public static String tag = "TIMMessage";
    private static Long reciveTime = 0L;

    /**
     * 初始化IMKit
     */
    public static void initTUIKit(Context context) {
        // The configs object is taken from TUIKit, modified in place, then handed back to
        // TUIKit.init below, so these settings only take effect because they are applied before
        // init.
        TUIKitConfigs configs = TUIKit.getConfigs();
        configs.setCustomFaceConfig(new CustomFaceConfig());
        configs.setGeneralConfig(new GeneralConfig() {
            @Override
            public GeneralConfig setAppCacheDir(String appCacheDir) {
                // The directory passed in is ignored; the cache always goes under the external app
                // cache path from PathUtils.
                return super.setAppCacheDir(PathUtils.getExternalAppCachePath());
            }

            @Override
            public void enableLogPrint(boolean enable) {
                // Forces log printing on, whatever flag the caller passes.
                super.enableLogPrint(true);
            }

            @Override
            public boolean isShowRead(){
                // Always reports read receipts as shown.
                return true;
            }
        });
        // Registers a listener with no overridden callbacks, so IM events get only the default
        // IMEventListener behaviour.
        TUIKit.addIMEventListener(new IMEventListener() {
        });
        TUIKit.init(context, SDKAPPID, configs);
        // Login runs after TUIKit.init; getTxId supplies the IM user ID and getUserSig supplies
        // its signature.
        User user = MMKVHelper.INSTANCE.getUser();
        loginTUIkit(user.getTxId(), user.getUserSig(), user.getAvatar(), user.getName());
    }

    /**
     * 通过IMKit登录，成功后设置头像和昵称
     */
    public static void loginTUIkit(String id, String sig, String avatar, String name) {
        TUIKit.login(id, sig, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                Timber.e("loginTUIkit登录成功");
                // The profile update runs only after login succeeds; on login failure nothing is
                // set and the error is only logged.
                setAvatar(avatar, name);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Timber.e("loginTUIkit登录失败");
            }
        });
    }

    /**
     * 初始化TimSDK
     */
    public static void initTimSDK(Context context) {
        // 设置SDK配置
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(6);

        // Every listener callback only logs, except kicked-offline and signature-expired, which
        // both route to showLogOutDialogTimSDK.
        V2TIMManager.getInstance().initSDK(context, SDKAPPID, config, new V2TIMSDKListener() {
            // 网络连接状态监听器
            @Override
            public void onConnecting() {
                Timber.e("正在连接到腾讯云服务器");
            }

            @Override
            public void onConnectSuccess() {
                Timber.e("已经成功连接到腾讯云服务器");
            }

            @Override
            public void onConnectFailed(int code, String error) {
                Timber.e("连接腾讯云服务器失败");
            }

            @Override
            public void onKickedOffline() {
                Timber.e("onKickedOffline");
                showLogOutDialogTimSDK(context, "您的账号在其他设备登录，请重新登录");
            }

            @Override
            public void onUserSigExpired() {
                Timber.e("onUserSigExpired");
                showLogOutDialogTimSDK(context, "您的登录信息已过期，请重新登录");
            }
        });

        // Both overrides only delegate to the base listener, so group messages arrive here without
        // any extra handling.
        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
                super.onRecvGroupCustomMessage(msgID, groupID, sender, customData);
            }

            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                super.onRecvGroupTextMessage(msgID, groupID, sender, text);
            }
        });
    }

    private static void showLogOutDialogTimSDK(Context context, String message) {
        // Logs out of the V2TIM session; success and failure are only logged.
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                Timber.e("logout " + code + desc);
            }

            @Override
            public void onSuccess() {
                Timber.e("腾讯云退出登录成功");
            }
        });
    }

    /**
     * Matches the current pid against the running processes and compares that process's name with
     * the package name, which is the default name of an app's main process. For example, a process
     * named com.example:push in package com.example yields false.
     */
    public static boolean isMainProcess(Context context) {
        boolean isMainProcess = false;

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();

        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // 拿不到进程列表时，改为从正在运行的服务中查找当前进程
        if (null == processInfos) {
            // Fallback searches for a running service hosted in this pid that belongs to the
            // package; if this list is also null, the method returns false.
            List<ActivityManager.RunningServiceInfo> serviceInfos = am.getRunningServices(Integer.MAX_VALUE);
            if (serviceInfos == null) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo info : serviceInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.service.getPackageName())) {
                    isMainProcess = true;
                    break;
                }
            }
            return isMainProcess;
        }

        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMainProcess = true;
                break;
            }
        }

        return isMainProcess;
    }

    /**
     * 通过TimSDK登录
     */
    public static void imLoginTimSDK(String userid, String userSig) {
        // Counterpart login for the V2TIM path; unlike loginTUIkit, it does not update the profile
        // afterwards.
        V2TIMManager.getInstance().login(userid, userSig, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                Timber.e("腾讯云登录失败：code" + code + "  desc" + desc);
            }

            @Override
            public void onSuccess() {
                Timber.e("腾讯云登录成功");
            }
        });
    }

    public static void setAvatar(String avatarUrl, String nickName) {
        HashMap<String, Object> profile = new HashMap<>();
        // These keys are the IM standard profile tags for the avatar image URL and the nickname,
        // sent together in one modifySelfProfile call.
        profile.put("Tag_Profile_IM_Image",avatarUrl);
        profile.put("Tag_Profile_IM_Nick",nickName);

        TIMFriendshipManager.getInstance().modifySelfProfile(profile, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Timber.e("设置用户头像失败 err code = " + code + ", desc = " +desc);
            }

            @Override
            public void onSuccess() {
                Timber.e("设置用户头像成功");
            }
        });
    }
}
