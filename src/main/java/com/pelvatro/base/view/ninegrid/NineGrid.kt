@file:JvmName("NineGridKt")

package com.pelvatro.base.view.ninegrid

import com.luck.picture.lib.entity.LocalMedia
import com.pelvatro.base.text.splitHeight
import com.pelvatro.base.text.splitWidth

/** What a cell of [NineGridView] shows: a picture, a video cover, or the "add" button. */
enum class MediaType { IMAGE, VIDEO, RELEASE_IMAGE }

/** One cell of [NineGridView]: [url] (URL or local path) and the picture's size in px (0: unknown). */
data class NineGrid(var url: Any?, var mediaType: MediaType, var width: Int, var height: Int)

/** A picked file is a video when its MIME type says so, else a picture. */
fun LocalMedia.getMediaType(): MediaType =
    if (mimeType?.startsWith("video") == true) MediaType.VIDEO else MediaType.IMAGE

/**
 * An uploaded picture's URL as a cell; its size is read from the key ("…_w{w}_w_h{h}_h.png", as
 * QiniuHelper.upload names the files).
 */
val String.nineGrid: NineGrid
    get() = NineGrid(this, MediaType.IMAGE, splitWidth, splitHeight)
