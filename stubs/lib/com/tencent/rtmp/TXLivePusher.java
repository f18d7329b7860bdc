/*
 * Stand-in for LiteAV's TXLivePusher (com.tencent.rtmp): the RTMP live pusher, which needs the device's
 * camera and a streaming server neither of which is here. It keeps the push state (url, paused, camera or
 * screen source, front or back camera), marks the preview view with its source in its content
 * description, and reports push events to the listener on the main thread: 1001 and 1002 when a push
 * starts. An event from the streaming side (e.g. -1307, network lost) enters through deliverEvent(event).
 * When the last pusher to a url stops, the live cloud tells the platform: {"pushUrl": url} is posted to the
 * system property "txlive.stopped.url" (set by the API server stand-in; only 127.0.0.1 / localhost).
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.tencent.rtmp.ui.TXCloudVideoView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

public class TXLivePusher {
    private static final int PUSH_EVT_CONNECT_SUCC = 1001;
    private static final int PUSH_EVT_PUSH_BEGIN = 1002;
    private static final List<TXLivePusher> pushing = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config = new TXLivePushConfig();
    private ITXLivePushListener listener;
    private TXCloudVideoView preview;
    private String url;
    private boolean paused, screen, frontCamera = true;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        preview = view;
        screen = false;
        showSource();
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (preview != null && clearLastFrame) preview.setContentDescription(null);
        preview = null;
    }

    public void startScreenCapture() {
        screen = true;
        showSource();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        showSource();
    }

    /** 0 when the push starts, -1 for a url that is not rtmp://. */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) return -1;
        this.url = url;
        paused = false;
        synchronized (pushing) { pushing.add(this); }
        deliverEvent(PUSH_EVT_CONNECT_SUCC);
        deliverEvent(PUSH_EVT_PUSH_BEGIN);
        return 0;
    }

    public void stopPusher() {
        boolean last;
        synchronized (pushing) {
            pushing.remove(this);
            last = url != null && pushing.stream().noneMatch(p -> url.equals(p.url));
        }
        if (last) reportStopped(url);
        url = null;
        paused = false;
    }

    /** While paused the config's pause image is what is pushed. */
    public void pausePusher() {
        if (url != null) paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    /** An event from the streaming side, reported to the listener on the main thread. */
    public void deliverEvent(final int event) {
        main.post(() -> {
            ITXLivePushListener l = listener;
            if (l != null) l.onPushEvent(event, new Bundle());
        });
    }

    private static void reportStopped(String url) {
        HttpUrl to = HttpUrl.parse(System.getProperty("txlive.stopped.url", ""));
        if (to == null || !(to.host().equals("127.0.0.1") || to.host().equals("localhost"))) return;
        RequestBody body = RequestBody.create("{\"pushUrl\":" + JSONObject.quote(url) + "}", MediaType.parse("application/json"));
        new OkHttpClient().newCall(new Request.Builder().url(to).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    private void showSource() {
        if (preview != null) preview.setContentDescription(screen ? "screen" : frontCamera ? "camera:front" : "camera:back");
    }
}
