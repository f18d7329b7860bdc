package com.luck.picture.lib.engine;

/**
 * Stand-in for PictureSelector 2.x's ImageEngine: the image loader handed to the picker. The
 * stand-in picker uses the system's gallery and camera screens, which draw their own thumbnails, so
 * the interface declares nothing to implement.
 */
public interface ImageEngine {
}
