/*
 * Exposes the ImageLoader singleton lazily as a top-level imageLoader property.
 */
package com.pelvatro.base.util

import com.pelvatro.imageloader.loader.ImageLoader

val imageLoader: ImageLoader by lazy { ImageLoader.INSTANCE }
