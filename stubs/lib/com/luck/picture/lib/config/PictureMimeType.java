package com.luck.picture.lib.config;

/** Stand-in for PictureSelector 2.x's PictureMimeType: the choose modes the app passes. */
public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** Images and videos. */
    public static int ofAll() {
        return 0;
    }

    /** Images only. */
    public static int ofImage() {
        return 1;
    }
}
