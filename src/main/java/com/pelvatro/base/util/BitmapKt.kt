/*
 * Writes a bitmap as a PNG into the app's internal cache directory on the Default dispatcher and
 * returns its path. It throws if the file cannot be created or written.
 */
package com.pelvatro.base.util

import android.graphics.Bitmap
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PathUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存到缓存目录，并返回路径
 *
 */
suspend fun Bitmap.save(): String {
    return withContext(Dispatchers.Default) {
        // The file is named from the current time in milliseconds, and any old file at that path
        // is deleted first.
        val picPath = PathUtils.getInternalAppCachePath() + "/${System.currentTimeMillis()}bitmap.png"
        val error = Throwable("保存失败")
        val picFile = FileUtils.createFileByDeleteOldFile(picPath)
        if (!picFile) {
            throw error
        }

        val saveSuccess = ImageUtils.save(this@save, picPath, Bitmap.CompressFormat.PNG)
        if (!saveSuccess) {
            throw error
        }
        picPath
    }
}
