/*
 * Sets up the shared RxHttp client once: cookie storage, timeouts, cache, Gson converter, base URL
 * and a hook that stamps headers on each request. init must run before any request, because the
 * hook and base URL are used only after they are set.
 */
package com.pelvatro.base.network.rxhttp

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PathUtils
import com.pelvatro.base.network.rxhttp.converter.GsonUtil
import com.pelvatro.base.util.mmkv
import okhttp3.OkHttpClient
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.wrapper.converter.GsonConverter
import rxhttp.wrapper.cookie.CookieStore
import rxhttp.wrapper.param.Method
import rxhttp.wrapper.param.RxHttp
import java.io.File
import java.util.concurrent.TimeUnit

object RxHttpHelper {

    /**
     * Key under which the token is stored in mmkv; the per-request hook reads it back.
     */
    const val ACCESS_TOKEN = "accessToken"

    fun init() {
        //directory保存在超出程序内部存储空间位置
        val cookieSp =
            File(PathUtils.getExternalAppCachePath(), AppUtils.getAppName() + "RxHttpCookie")
        // Connect, read and write each time out after 10 seconds, and cookies persist to a file in
        // the external app cache.
        RxHttp.init(
            OkHttpClient.Builder().cookieJar(CookieStore(cookieSp))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build(), // 可传入自定义OkHttpClient
            false //是否开启调试日志
        )

        // 设置缓存
        RxHttpPlugins.setCache(
            File(PathUtils.getExternalAppCachePath(), "rxhttp"),
            100000L,
            CacheMode.ONLY_NETWORK
        )

        // Keeps "time" out of cache keys; the value changes on every request and would otherwise
        // give each request its own key.
        RxHttpPlugins.setExcludeCacheKeys("time")

        RxHttp.setConverter(GsonConverter.create(GsonUtil.buildGson()))

        // Relative request paths ("/api/...") are resolved against this base URL.
        RxHttpPlugins.setBaseUrl(Url.baseUrl)

        RxHttp.setOnParamAssembly { p ->
            when (p.method) {
                Method.GET, Method.HEAD -> {
                }
                Method.POST -> {
                }
                else -> {
                }
            }
            p.addHeader("versionName", AppUtils.getAppVersionName())
                .addHeader("time", System.currentTimeMillis().toString())
                .addHeader("deviceType", "android")

            // Read on each request rather than once at init, so a token saved or removed later
            // takes effect on the next call. With no token, the header is left out.
            val accessToken = mmkv.getString(ACCESS_TOKEN, null)
            if (accessToken != null) {
                p.addHeader("Access-Token", accessToken)
            }
            // The hook's result replaces the request parameters, so the same object must be
            // returned.
            p //这里一定要返回参数对象
        }
    }
}
