/*
 * Stand-in for LiteAV's ITXLivePushListener (com.tencent.rtmp): the live pusher's events
 * (e.g. 1002 push begun, -1307 network lost) and network status.
 */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
