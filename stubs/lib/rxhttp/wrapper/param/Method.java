// Stand-in for RxHttp's Method: the HTTP method of a Param.
package rxhttp.wrapper.param;

public enum Method {
    GET, HEAD, POST, PUT, PATCH, DELETE;

    boolean hasBody() {
        return this != GET && this != HEAD;
    }
}
