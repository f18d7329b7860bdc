/*
 * Holds app-wide static state: an audio call start time, a floating-window flag and a shared video
 * view.
 */
package com.melbelia.inquiry.doctor.util;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class Constents {
    // 初始化全局变量
    public static long audioCallStartTime = 0;
    public static boolean isShowFloatWindow = false;
    public static TXCloudVideoView mTxCloudVideoView;
}
