/*
 * Stand-in for Qiniu's UpCancellationSignal (com.qiniu.android.storage): polled during an upload; true
 * stops it.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
