// Stand-in for Tencent IM SDK's V2TIMOfflinePushInfo: offline push settings of a send (no push service here).
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
