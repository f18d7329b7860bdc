package com.melbelia.inquiry.doctor.util;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ImageUtils;

/** Bitmap helpers for the uploaded certificates (utilcode's ImageUtils does the drawing). */
public class ImageUtil {
    /**
     * A copy of src with the watermark drawn over its centre. A watermark larger than the image is
     * scaled down to fit, keeping its proportions.
     */
    public static Bitmap createWaterMaskCenter(Bitmap src, Bitmap watermark) {
        if (watermark == null) return src.copy(Bitmap.Config.ARGB_8888, true);
        int w = watermark.getWidth(), h = watermark.getHeight();
        float scale = Math.min(1f, Math.min(src.getWidth() / (float) w, src.getHeight() / (float) h));
        Bitmap mark = scale < 1f
                ? ImageUtils.scale(watermark, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)))
                : watermark;
        return ImageUtils.addImageWatermark(src, mark,
                (src.getWidth() - mark.getWidth()) / 2, (src.getHeight() - mark.getHeight()) / 2, 255);
    }
}
