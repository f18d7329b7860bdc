/*
 * Turns picture-selector results into local file paths and NineGrid items. Every path comes from
 * getLocalPath, so the single items and the list helpers all follow the same rule.
 */
package com.pelvatro.base.util

import android.content.Intent
import android.os.Build
import com.pelvatro.base.view.ninegrid.NineGrid
import com.pelvatro.base.view.ninegrid.getMediaType
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

/**
 * On Android Q and above the androidQToPath value is used, otherwise path. A null from either
 * becomes an empty string.
 */
fun LocalMedia.getLocalPath(): String = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        this.androidQToPath
    } else {
        this.path
    }) ?: ""

val LocalMedia.nineGrid: NineGrid
    get() = NineGrid(getLocalPath(), this.getMediaType(), this.width, this.height)

fun getPictureSelectorResult(data: Intent?): List<LocalMedia> = PictureSelector.obtainMultipleResult(data)

val List<LocalMedia>.pathList: List<String>
    get() = this.map { it.getLocalPath() }

val List<LocalMedia>.nineGridList: List<NineGrid>
    get() = this.map { it.nineGrid }
