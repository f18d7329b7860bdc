/*
 * Stand-in for Qiniu's UploadManager (com.qiniu.android.storage): the cloud upload, which cannot be
 * reached from here. put() posts the file with OkHttp, as multipart/form-data, to the API server
 * stand-in: fields "token", "key" (left out when null), any UploadOptions params, then "file" (file
 * name, the options' MIME type or application/octet-stream). The server answers {"key":..,"hash":..}.
 * The upload url: the "uploadUrl" field of the token's put policy, when the token has the Qiniu form
 * <accessKey>:<sign>:<url-safe base64 of the policy JSON>; else the system property "qiniu.upload.url".
 * Only 127.0.0.1 / localhost are posted to. Progress and the completion handler run on the main thread;
 * the handler gets the key sent (or the server's key when none was sent), the outcome and the answer.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import com.qiniu.android.http.ResponseInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager() {
    }

    public void put(String filePath, final String key, String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        final UploadOptions opts = options != null ? options : new UploadOptions(null, null, false, null, null);
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            done(handler, key, new ResponseInfo(-3, "file not found: " + filePath), null);
            return;
        }
        if (token == null || token.isEmpty()) {
            done(handler, key, new ResponseInfo(-5, "invalid token"), null);
            return;
        }
        HttpUrl url = HttpUrl.parse(uploadUrl(token));
        if (url == null || !(url.host().equals("127.0.0.1") || url.host().equals("localhost"))) {
            done(handler, key, new ResponseInfo(-5, "no local upload url for this token"), null);
            return;
        }
        if (cancelled(opts)) {
            done(handler, key, new ResponseInfo(-2, "cancelled by user"), null);
            return;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) form.addFormDataPart("key", key);
        if (opts.params != null) {
            for (Map.Entry<String, String> param : opts.params.entrySet()) {
                form.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        MediaType type = MediaType.parse(opts.mimeType != null ? opts.mimeType : "application/octet-stream");
        form.addFormDataPart("file", file.getName(), new FileBody(file, type, key, opts));
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (cancelled(opts)) done(handler, key, new ResponseInfo(-2, "cancelled by user"), null);
                else done(handler, key, new ResponseInfo(-1, e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                JSONObject json = null;
                try {
                    json = new JSONObject(body);
                } catch (JSONException ignored) {
                }
                if (response.code() == 200 && json != null) {
                    done(handler, key != null ? key : json.optString("key", null), new ResponseInfo(200, null), json);
                } else {
                    String error = json != null && json.has("error") ? json.optString("error") : "HTTP " + response.code() + " " + body;
                    done(handler, key, new ResponseInfo(response.code(), error), json);
                }
            }
        });
    }

    private static String uploadUrl(String token) {
        String[] parts = token.split(":");
        if (parts.length == 3) {
            try {
                String policy = new String(Base64.decode(parts[2], Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
                String url = new JSONObject(policy).optString("uploadUrl", "");
                if (!url.isEmpty()) return url;
            } catch (IllegalArgumentException | JSONException ignored) {
            }
        }
        return System.getProperty("qiniu.upload.url", "");
    }

    private static boolean cancelled(UploadOptions opts) {
        return opts.cancellationSignal != null && opts.cancellationSignal.isCancelled();
    }

    private void done(final UpCompletionHandler handler, final String key, final ResponseInfo info, final JSONObject json) {
        if (handler != null) main.post(() -> handler.complete(key, info, json));
    }

    /** The file, sent in chunks: reports progress and stops when cancelled. */
    private final class FileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final String key;
        private final UploadOptions opts;

        FileBody(File file, MediaType type, String key, UploadOptions opts) {
            this.file = file;
            this.type = type;
            this.key = key;
            this.opts = opts;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = Math.max(1, file.length());
            byte[] buffer = new byte[8192];
            long sent = 0;
            int shown = -1;
            try (InputStream in = new FileInputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (cancelled(opts)) throw new IOException("cancelled by user");
                    sink.write(buffer, 0, n);
                    sent += n;
                    final double percent = (double) sent / total;
                    final UpProgressHandler progress = opts.progressHandler;
                    if (progress != null && (int) (percent * 100) != shown) { // at most once a percent
                        shown = (int) (percent * 100);
                        main.post(() -> progress.progress(key, percent));
                    }
                }
            }
        }
    }
}
