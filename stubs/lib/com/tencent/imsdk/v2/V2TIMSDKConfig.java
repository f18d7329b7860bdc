// Stand-in for Tencent IM SDK's V2TIMSDKConfig: settings passed to initSDK.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    private int logLevel;

    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }

    public int getLogLevel() { return logLevel; }
}
