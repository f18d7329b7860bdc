package com.luck.picture.lib;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.Utils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x's PictureSelectionModel: the chained options, then forResult,
 * which starts the system gallery (ACTION_GET_CONTENT, several items when maxSelectNum > 1) or
 * camera (ACTION_IMAGE_CAPTURE writing into a new MediaStore image). One request is pending at a
 * time; obtainResult copies the picked items into the cache dir and reads their sizes.
 */
public final class PictureSelectionModel {
    private static final String TAG = "PictureSelector";

    // the request in flight (only one picker screen can be open at a time)
    private static Context appContext;
    private static List<LocalMedia> pendingSelection = new ArrayList<>();
    private static int pendingMax = 9;
    private static int pendingMaxVideo = 1;
    private static Uri pendingCameraUri;
    // the answer for the last result intent: callers may read the same result more than once
    private static Intent lastData;
    private static List<LocalMedia> lastResult;

    private final PictureSelector selector;
    private final int chooseMode;
    private final boolean camera;
    private List<LocalMedia> selection = new ArrayList<>();
    private int maxSelectNum = 9;
    private int maxVideoSelectNum = 1;
    private ImageEngine imageEngine;

    PictureSelectionModel(PictureSelector selector, int chooseMode, boolean camera) {
        this.selector = selector;
        this.chooseMode = chooseMode;
        this.camera = camera;
    }

    /** Items already chosen: they stay first in the result. */
    public PictureSelectionModel selectionData(List<LocalMedia> selection) {
        // The library shows these items as checked in its own picker, so the user can unselect
        // them there. Here they cannot be removed, except through the trimming in obtainResult.
        this.selection = selection == null ? new ArrayList<>() : new ArrayList<>(selection);
        return this;
    }

    /** Kept for the caller's sake: the system screens load their own thumbnails. */
    public PictureSelectionModel imageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    /** The look of the library's own picker screen; the system screens have theirs. */
    public PictureSelectionModel isWeChatStyle(boolean weChatStyle) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        this.maxSelectNum = Math.max(1, max);
        return this;
    }

    public PictureSelectionModel maxVideoSelectNum(int max) {
        this.maxVideoSelectNum = Math.max(0, max);
        return this;
    }

    public void forResult(int requestCode) {
        Context context = selector.activity.getApplicationContext();
        appContext = context;
        pendingSelection = selection;
        pendingMax = maxSelectNum;
        pendingMaxVideo = maxVideoSelectNum;
        lastData = null;
        lastResult = null;
        discardCameraUri(context);

        Intent intent;
        if (camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pendingCameraUri = newCameraUri(context);
            if (pendingCameraUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCameraUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
            if (chooseMode == PictureMimeType.ofImage()) {
                intent.setType("image/*");
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        }
        try {
            if (selector.fragment != null) {
                selector.fragment.startActivityForResult(intent, requestCode);
            } else {
                selector.activity.startActivityForResult(intent, requestCode);
            }
        } catch (RuntimeException e) { // no gallery/camera app, or camera permission refused
            Log.w(TAG, "cannot open " + intent.getAction(), e);
            discardCameraUri(context);
        }
    }

    /** A new, empty MediaStore image for the camera to write into (no FileProvider needed). */
    private static Uri newCameraUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) { // no storage permission before Q: the camera returns a thumbnail instead
            Log.w(TAG, "no MediaStore entry for the camera", e);
            return null;
        }
    }

    /** Drops a camera entry whose shot never came back (cancelled). */
    private static void discardCameraUri(Context context) {
        if (pendingCameraUri != null) {
            try {
                context.getContentResolver().delete(pendingCameraUri, null, null);
            } catch (RuntimeException ignored) {
            }
            pendingCameraUri = null;
        }
    }

    static List<LocalMedia> obtainResult(Intent data) {
        if (lastResult != null && data == lastData) {
            return new ArrayList<>(lastResult);
        }
        Context context = appContext != null ? appContext : Utils.getApp();
        List<LocalMedia> picked = new ArrayList<>();
        if (pendingCameraUri != null) {
            LocalMedia media = copy(context, pendingCameraUri, 0);
            if (media != null) {
                picked.add(media);
            } else {
                discardCameraUri(context); // the camera wrote nothing
            }
            pendingCameraUri = null;
        } else if (data != null) {
            ClipData clip = data.getClipData();
            List<Uri> uris = new ArrayList<>();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (int i = 0; i < uris.size(); i++) {
                LocalMedia media = copy(context, uris.get(i), i);
                if (media != null) {
                    picked.add(media);
                }
            }
            Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
            if (uris.isEmpty() && thumbnail instanceof Bitmap) { // camera without an output uri
                LocalMedia media = saveThumbnail(context, (Bitmap) thumbnail);
                if (media != null) {
                    picked.add(media);
                }
            }
        }

        List<LocalMedia> result = new ArrayList<>(pendingSelection);
        int videos = 0;
        for (LocalMedia m : result) {
            if (isVideo(m)) {
                videos++;
            }
        }
        for (LocalMedia m : picked) {
            if (isVideo(m)) {
                if (videos >= pendingMaxVideo) {
                    continue;
                }
                videos++;
            }
            result.add(m);
        }
        // Past the limit, the earliest items are dropped, and preselected ones go first. For
        // example, 3 items from selectionData with a max of 4, plus 3 picked, gives 6 items, and
        // only the last 4 remain. The library's picker instead refuses any pick beyond
        // maxSelectNum while the user is still choosing.
        if (result.size() > pendingMax) {
            result = new ArrayList<>(result.subList(result.size() - pendingMax, result.size()));
        }
        lastData = data;
        lastResult = result;
        return new ArrayList<>(result);
    }

    private static boolean isVideo(LocalMedia media) {
        return media.getMimeType() != null && media.getMimeType().startsWith("video/");
    }

    /** Copies a content uri into the cache dir and reads its type and size; null when unreadable. */
    private static LocalMedia copy(Context context, Uri uri, int index) {
        ContentResolver resolver = context.getContentResolver();
        String mime = resolver.getType(uri);
        if (mime == null) {
            mime = "image/jpeg";
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        File file = newCacheFile(context, index, ext == null ? "jpg" : ext);
        long length = 0;
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                length += n;
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + uri, e);
            file.delete();
            return null;
        }
        if (length == 0) {
            file.delete();
            return null;
        }
        LocalMedia media = new LocalMedia();
        media.setPath(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? uri.toString() : file.getAbsolutePath());
        media.setAndroidQToPath(file.getAbsolutePath());
        media.setMimeType(mime);
        readSize(media, file);
        return media;
    }

    private static LocalMedia saveThumbnail(Context context, Bitmap bitmap) {
        File file = newCacheFile(context, 0, "jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            Log.w(TAG, "cannot save the camera thumbnail", e);
            return null;
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        media.setAndroidQToPath(file.getAbsolutePath());
        media.setMimeType("image/jpeg");
        media.setWidth(bitmap.getWidth());
        media.setHeight(bitmap.getHeight());
        return media;
    }

    private static File newCacheFile(Context context, int index, String ext) {
        File dir = new File(context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + index + "." + ext);
    }

    private static void readSize(LocalMedia media, File file) {
        if (isVideo(media)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                media.setWidth(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                media.setHeight(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            } catch (RuntimeException e) {
                Log.w(TAG, "no video size for " + file, e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            media.setWidth(Math.max(0, options.outWidth));
            media.setHeight(Math.max(0, options.outHeight));
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
