package com.library.http;

import android.content.Context;

import com.pelvatro.base.network.rxhttp.Url;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit of the module's API interfaces: JSON (Gson) bodies, RxJava 1 Observables, on the
 * app's configured server ({@link Url#getBaseUrl()}, the one RxHttp uses too).
 */
public class Http {

    /** Set by {@link #initHttp(Context)}. */
    public static Http http;

    private final String baseUrl;
    private final Retrofit retrofit;

    private Http(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /** Builds {@link #http}, again only when the configured server changed since. */
    public static synchronized void initHttp(Context context) {
        String url = Url.INSTANCE.getBaseUrl();
        if (http == null || !http.baseUrl.equals(url)) {
            http = new Http(url);
        }
    }

    public <T> T createApi(Class<T> api) {
        return retrofit.create(api);
    }
}
