// Stand-in for Tencent IM SDK's V2TIMSendCallback: result of a send, with upload progress (0..100).
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
