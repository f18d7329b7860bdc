// Stand-in for TUIKit's GeneralConfig: cache folder, log printing, and whether own messages show read/unread.
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
    private String appCacheDir;
    private boolean logPrint;

    public GeneralConfig setAppCacheDir(String appCacheDir) {
        this.appCacheDir = appCacheDir;
        return this;
    }

    public String getAppCacheDir() { return appCacheDir; }

    public void enableLogPrint(boolean enable) { logPrint = enable; }

    public boolean isLogPrint() { return logPrint; }

    public boolean isShowRead() { return false; }
}
