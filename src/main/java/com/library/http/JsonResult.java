package com.library.http;

/** The server's envelope around every answer: {code, message, data}; code 200 means success. */
public class JsonResult<T> {
    public static final int SUCCESS = 200;

    private int code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
