/*
 * Stand-in for Tencent TRTC's TRTCCloudListener (com.tencent.trtc): the room events TRTCCloud reports,
 * each a no-op the app overrides.
 */
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {}

    /** result > 0: milliseconds it took to enter; result < 0: the error code of a failed entry. */
    public void onEnterRoom(long result) {}

    public void onExitRoom(int reason) {}

    public void onRemoteUserEnterRoom(String userId) {}

    public void onRemoteUserLeaveRoom(String userId, int reason) {}

    public void onUserVideoAvailable(String userId, boolean available) {}

    public void onUserAudioAvailable(String userId, boolean available) {}
}
