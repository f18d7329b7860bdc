/*
 * Stand-in for Qiniu's ResponseInfo (com.qiniu.android.http): how an upload ended, an HTTP status code
 * (or -1 network error, -2 cancelled, -3 bad file, -5 bad token / upload url) and an error text.
 */
package com.qiniu.android.http;

public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error='" + error + "'}";
    }
}
