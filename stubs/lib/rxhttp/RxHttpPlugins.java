// Stand-in for RxHttp's RxHttpPlugins: the one holder of RxHttp's global settings
// (OkHttp client, converter, param hook, cache settings and the base URL).
package rxhttp;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.functions.Function;
import okhttp3.OkHttpClient;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.callback.IConverter;
import rxhttp.wrapper.converter.GsonConverter;
import rxhttp.wrapper.param.Param;

public final class RxHttpPlugins {
    private static OkHttpClient client;
    private static boolean debug;
    private static IConverter converter;
    private static Function<Param, Param> onParamAssembly;
    private static String baseUrl;
    private static File cacheDir;
    private static long cacheMaxSize;
    private static CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private static List<String> excludeCacheKeys = Collections.emptyList();

    private RxHttpPlugins() {
    }

    /**
     * THE place where the base URL is taken: a request path without a scheme ("/api/...") is
     * resolved against it. The app sets it in RxHttpHelper.init (from Url.BASE_URL).
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void init(OkHttpClient okHttpClient, boolean debugLog) {
        client = okHttpClient;
        debug = debugLog;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setConverter(IConverter c) {
        converter = c;
    }

    public static synchronized IConverter getConverter() {
        if (converter == null) converter = GsonConverter.create();
        return converter;
    }

    public static void setOnParamAssembly(Function<Param, Param> hook) {
        onParamAssembly = hook;
    }

    /** Runs the app's param hook (headers etc.) on a param just before its request is built. */
    public static Param onParamAssembly(Param p) {
        Function<Param, Param> hook = onParamAssembly;
        if (hook == null) return p;
        try {
            return hook.apply(p);
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }

    /** Only ONLY_NETWORK exists here, so requests always go to the network; the values are kept. */
    public static void setCache(File dir, long maxSize, CacheMode mode) {
        cacheDir = dir;
        cacheMaxSize = maxSize;
        cacheMode = mode;
    }

    public static CacheMode getCacheMode() {
        return cacheMode;
    }

    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys = Arrays.asList(keys);
    }

    public static List<String> getExcludeCacheKeys() {
        return excludeCacheKeys;
    }
}
