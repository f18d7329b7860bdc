// Stand-in for RxHttp's ParseException: the body arrived but its content is an error.
// getLocalizedMessage() gives the error code and getMessage() the message (the app's ErrorInfo reads both).
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class ParseException extends IOException {
    private final String errorCode;
    private final String url;

    public ParseException(String code, String message, Response response) {
        super(message);
        this.errorCode = code;
        this.url = response == null ? null : response.request().url().toString();
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getLocalizedMessage() {
        return errorCode;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": code=" + errorCode + ", message=" + getMessage() + " (" + url + ")";
    }
}
