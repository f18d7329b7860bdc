/*
 * Stand-in for AMap's AMapLocationClient (com.amap.api.location): the location service, which cannot be
 * reached from here. startLocation reports one fix, error code 0, to the listener on the main thread
 * (again only after stopLocation; none after onDestroy), with the city, latitude and longitude of the system properties
 * "amap.city" (default "广州市", a city of the API stand-in's seed), "amap.latitude" (23.132324) and
 * "amap.longitude" (113.264385).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        final AMapLocation fix = new AMapLocation(
                Double.parseDouble(System.getProperty("amap.latitude", "23.132324")),
                Double.parseDouble(System.getProperty("amap.longitude", "113.264385")),
                System.getProperty("amap.city", "广州市"), 0, "success");
        main.post(() -> {
            AMapLocationListener l = listener;
            if (started && l != null) l.onLocationChanged(fix);
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
