/*
 * Uploads a local file to Qiniu storage and suspends the caller until the upload finishes,
 * returning the prefix joined to the stored key. One shared UploadManager handles every upload.
 * Cancelling the coroutine sets a local flag that the upload checks through its options, so
 * cancelling the caller stops the transfer and does not only drop the result.
 */
package com.pelvatro.base.util

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.RegexUtils
import com.pelvatro.base.text.spliceWidthHeight
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 七牛图片上传工具
 *
 */
object QiniuHelper {
    private val uploadManager = UploadManager()

    /**
     * 上传本地文件
     *
     * @param [path] 上传本地文件路径
     * @param [key] 上传到文件的目录路径
     * @param [prefix] 上传需要的前缀，格式 https://www.baidu.com/
     */
    suspend fun upload(
        path: String, prefix: String, token: String, key: String = path.getKey(),
        width: Int = 0, height: Int = 0,
        progressCallback: UpProgressHandler? = null
    ): String = suspendCancellableCoroutine { continuation ->
        var cancel = false
        // The lambda passed in UploadOptions below reads this flag. It is only ever set and never
        // reset, so once cancelled this upload stays cancelled.
        continuation.invokeOnCancellation { cancel = true }
        // A prefix that is not a URL fails at once, before any network work, with the
        // configuration-error message.
        if (!RegexUtils.isURL(prefix)) {
            continuation.resumeWithException(Throwable("上传前缀配置错误"))
            return@suspendCancellableCoroutine
        }
        // The stored name is the key after spliceWidthHeight with width and height, then a dot and
        // the file's extension, so a path ending in .jpg gives a name ending in .jpg. On success
        // the result is the prefix plus the key the server returns. Otherwise the Qiniu error text
        // is thrown.
        uploadManager.put(
            path, key.spliceWidthHeight(width, height) + '.' + FileUtils.getFileExtension(path),
            token, UpCompletionHandler { uploadKey, info, _ ->
                if (info.isOK) {
                    continuation.resume(prefix + uploadKey)
                } else {
                    continuation.resumeWithException(Throwable(info.error))
                }
            },
            UploadOptions(emptyMap(), null, false, progressCallback) { cancel }
        )
    }

    fun init() {
    }

    /**
     * The default key joins a random UUID, the file's MD5 string and the current time in
     * milliseconds, so two uploads of the same file still get different keys.
     */
    private fun String.getKey(): String {
        return UUID.randomUUID().toString() + FileUtils.getFileMD5ToString(this) + System.currentTimeMillis()
    }
}
