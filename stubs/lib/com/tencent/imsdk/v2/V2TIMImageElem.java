// Stand-in for Tencent IM SDK's V2TIMImageElem: an image message. The image lives in a local file (the
// in-process IM service keeps no cloud copy); "downloading" it copies that file to the path asked for.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * getImageList holds a single original-type entry, where the public SDK lists original, thumbnail
 * and large images; size, width and height are read from the local file and stay 0 when it is
 * missing or cannot be decoded.
 */
public class V2TIMImageElem extends V2TIMElem {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;

    private final String path;
    private final List<V2TIMImage> imageList = new ArrayList<>();

    V2TIMImageElem(String path) {
        this.path = path;
        imageList.add(new V2TIMImage(path));
    }

    public String getPath() { return path; }

    public List<V2TIMImage> getImageList() { return imageList; }

    public static class V2TIMImage {
        private final String source;
        private final String uuid = UUID.randomUUID().toString().replace("-", "");
        private final int size;
        private final int width;
        private final int height;

        V2TIMImage(String source) {
            this.source = source;
            File file = source == null ? null : new File(source);
            size = file != null && file.isFile() ? (int) file.length() : 0;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (size > 0) BitmapFactory.decodeFile(source, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }

        public String getUUID() { return uuid; }

        public int getType() { return V2TIM_IMAGE_TYPE_ORIGIN; }

        public int getSize() { return size; }

        public int getWidth() { return width; }

        public int getHeight() { return height; }

        public void downloadImage(String path, V2TIMDownloadCallback callback) {
            new Thread(() -> {
                File from = source == null ? null : new File(source);
                if (from == null || !from.isFile()) {
                    IMService.post(() -> callback.onError(6004, "image file not found: " + source));
                    return;
                }
                File to = new File(path);
                if (to.getParentFile() != null) to.getParentFile().mkdirs();
                long total = from.length();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long current = done;
                        IMService.post(() -> callback.onProgress(new V2ProgressInfo(current, total)));
                    }
                } catch (Exception e) {
                    IMService.post(() -> callback.onError(6005, String.valueOf(e.getMessage())));
                    return;
                }
                IMService.post(callback::onSuccess);
            }, "im-image-download").start();
        }
    }
}
