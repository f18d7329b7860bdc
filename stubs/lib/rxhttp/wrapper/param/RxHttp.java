// Stand-in for RxHttp's generated class rxhttp.wrapper.param.RxHttp: builds a request (Param) and
// sends it through the OkHttp client installed with init(); callers chain add/addHeader and then
// asString/asBitmap (RxJava, run on the io scheduler) or toParser(...).await() (coroutines).
package rxhttp.wrapper.param;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.IRxHttp;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.callback.IConverter;
import rxhttp.wrapper.parse.AbstractParser;
import rxhttp.wrapper.parse.Parser;
import rxhttp.wrapper.parse.SimpleParser;

public class RxHttp implements IRxHttp {
    private final Param param;

    protected RxHttp(Param param) {
        this.param = param;
    }

    public static void init(OkHttpClient client, boolean debug) {
        RxHttpPlugins.init(client, debug);
    }

    public static void setConverter(IConverter converter) {
        RxHttpPlugins.setConverter(converter);
    }

    public static void setOnParamAssembly(Function<Param, Param> onParamAssembly) {
        RxHttpPlugins.setOnParamAssembly(onParamAssembly);
    }

    private static String format(String url, Object... formatArgs) {
        return formatArgs == null || formatArgs.length == 0 ? url : String.format(url, formatArgs);
    }

    /** POST with the added parameters sent as one JSON object. */
    public static RxHttp postJson(String url, Object... formatArgs) {
        // This gives a plain RxHttp, unlike the generated library, whose postJson returns an
        // RxHttpJsonParam and whose get returns an RxHttpNoBodyParam.
        return new RxHttp(new Param(format(url, formatArgs), Method.POST));
    }

    /** GET with the added parameters sent as query parameters. */
    public static RxHttp get(String url, Object... formatArgs) {
        return new RxHttp(new Param(format(url, formatArgs), Method.GET));
    }

    public RxHttp add(String key, Object value) {
        param.add(key, value);
        return this;
    }

    public RxHttp addAll(Map<String, ?> map) {
        param.addAll(map);
        return this;
    }

    public RxHttp addHeader(String key, String value) {
        param.addHeader(key, value);
        return this;
    }

    public Param getParam() {
        return param;
    }

    @Override
    public Call newCall() {
        Request request;
        try {
            request = RxHttpPlugins.onParamAssembly(param.copy()).buildRequest();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        if (RxHttpPlugins.isDebug()) Log.d("RxHttp", request.method() + " " + request.url());
        return RxHttpPlugins.getOkHttpClient().newCall(request);
    }

    /** Executes on the io scheduler and emits the parsed result once. */
    public <T> Observable<T> asParser(Parser<T> parser) {
        return Observable.fromCallable(() -> {
            try (Response response = newCall().execute()) {
                return parser.onParse(response);
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<String> asString() {
        return asParser(new SimpleParser<String>(String.class));
    }

    public <T> Observable<Bitmap> asBitmap() {
        return asParser(new AbstractParser<Bitmap>(Bitmap.class) {
            @Override
            public Bitmap onParse(Response response) throws IOException {
                try (InputStream in = successBody(response).byteStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) throw new IOException("not an image: " + response.request().url());
                    return bitmap;
                }
            }
        });
    }
}
