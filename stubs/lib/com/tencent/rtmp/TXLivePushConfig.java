/*
 * Stand-in for LiteAV's TXLivePushConfig (com.tencent.rtmp): the live pusher's settings, kept as given.
 */
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    boolean enableZoom, enableAEC, hardEncoderMainProfile;
    int hardwareAcceleration;
    Bitmap pauseImg;

    public void setEnableZoom(boolean enable) {
        enableZoom = enable;
    }

    public void enableAEC(boolean enable) {
        enableAEC = enable;
    }

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public void enableVideoHardEncoderMainProfile(boolean enable) {
        hardEncoderMainProfile = enable;
    }

    /** What the pusher sends while paused. */
    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }
}
