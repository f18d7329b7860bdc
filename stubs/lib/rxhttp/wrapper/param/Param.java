// Stand-in for RxHttp's Param: method, URL, headers and parameters of one request.
// Parameters go into a JSON body for methods with a body, else into the query string.
package rxhttp.wrapper.param;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import rxhttp.RxHttpPlugins;

public class Param {
    private final Method method;
    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private final Map<String, Object> params = new LinkedHashMap<>();

    public Param(String url, Method method) {
        this.url = url;
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    /** The URL as given; relative paths are resolved against RxHttpPlugins.getBaseUrl() on build. */
    public String getUrl() {
        return url;
    }

    public Param addHeader(String key, String value) {
        headers.add(key, value);
        return this;
    }

    public Param add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Param addAll(Map<String, ?> map) {
        params.putAll(map);
        return this;
    }

    Param copy() {
        Param p = new Param(url, method);
        p.headers.addAll(headers.build());
        p.params.putAll(params);
        return p;
    }

    HttpUrl resolveUrl() {
        HttpUrl absolute = HttpUrl.parse(url);
        if (absolute != null) return absolute;
        // The base URL comes from RxHttpPlugins here, unlike RxHttp, whose generated code takes
        // the default domain from a field annotated with @DefaultDomain.
        String base = RxHttpPlugins.getBaseUrl();
        if (base == null) throw new IllegalStateException("RxHttp: no base URL set for relative path " + url);
        return HttpUrl.get(base.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", ""));
    }

    public Request buildRequest() throws IOException {
        HttpUrl httpUrl = resolveUrl();
        RequestBody body = null;
        if (method.hasBody()) {
            body = RxHttpPlugins.getConverter().convert(params);
        } else if (!params.isEmpty()) {
            HttpUrl.Builder b = httpUrl.newBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                b.addQueryParameter(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            httpUrl = b.build();
        }
        return new Request.Builder().url(httpUrl).headers(headers.build()).method(method.name(), body).build();
    }
}
