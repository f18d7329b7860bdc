// Stand-in for RxHttp's HttpStatusCodeException: the server answered with a non-2xx status.
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class HttpStatusCodeException extends IOException {
    /**
     * Only the status and the URL are kept here, unlike RxHttp's exception, which also carries the
     * response body text (getResult()).
     */
    private final int statusCode;
    private final String url;

    public HttpStatusCodeException(Response response) {
        super(response.code() + " " + response.message());
        this.statusCode = response.code();
        this.url = response.request().url().toString();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRequestUrl() {
        return url;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": " + getMessage() + " (" + url + ")";
    }
}
