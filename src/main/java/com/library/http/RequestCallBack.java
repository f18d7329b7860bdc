package com.library.http;

import java.io.IOException;

import retrofit2.HttpException;
import rx.Subscriber;

/**
 * Subscriber of a call answering a {@link JsonResult}: hands the data on on code 200, and reports
 * any other code, an HTTP error or a network failure through fail(code, message).
 */
public abstract class RequestCallBack<T> extends Subscriber<JsonResult<T>> {

    /** Code passed to fail() when no answer came (network failure, unreadable answer). */
    public static final int NO_ANSWER = -1;

    public abstract void success(T data);

    public abstract void fail(int code, String msg);

    @Override
    public void onNext(JsonResult<T> result) {
        if (result == null) {
            fail(NO_ANSWER, "服务器无响应");
        } else if (result.isSuccess()) {
            success(result.getData());
        } else {
            fail(result.getCode(), result.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException he = (HttpException) e;
            fail(he.code(), "网络错误(" + he.code() + ")");
        } else if (e instanceof IOException) {
            fail(NO_ANSWER, "网络连接失败，请稍后重试");
        } else {
            fail(NO_ANSWER, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    @Override
    public void onCompleted() {
    }
}
