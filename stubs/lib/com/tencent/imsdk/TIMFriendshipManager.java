// Stand-in for Tencent IM SDK's old-API TIMFriendshipManager: the signed-in user's own profile (nickname,
// avatar), kept by the in-process IM service and put on the messages that user sends.
package com.tencent.imsdk;

import com.tencent.imsdk.v2.IMService;

import java.util.HashMap;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private TIMFriendshipManager() {}

    public static TIMFriendshipManager getInstance() { return INSTANCE; }

    /** Keys as the service names them: "Tag_Profile_IM_Nick", "Tag_Profile_IM_Image". */
    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack callback) {
        Object nick = profile == null ? null : profile.get("Tag_Profile_IM_Nick");
        Object image = profile == null ? null : profile.get("Tag_Profile_IM_Image");
        boolean ok = IMService.setSelfProfile(nick == null ? null : nick.toString(), image == null ? null : image.toString());
        if (callback == null) return;
        IMService.post(() -> {
            if (ok) callback.onSuccess();
            else callback.onError(6014, "not logged in");
        });
    }
}
