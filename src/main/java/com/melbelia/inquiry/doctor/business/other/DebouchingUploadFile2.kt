/*
 * Passes the given File's absolute path, the token's prefix and token, and the media's width and
 * height to QiniuHelper.upload.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.response.Token
import com.pelvatro.base.util.QiniuHelper
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * 防抖 + 上传文件
 */
class DebouchingUploadFile2(
    private val file: File,
    private val media: LocalMedia,
    private val clickHandler: DebouchingClick1,
    private val scope: CoroutineScope,
    private val token: Token
) {
    /**
     * Width and height are passed by name, so their position in upload's parameter list does not
     * matter.
     */
    suspend fun upload() = QiniuHelper.upload(
        file.absolutePath,
        token.prefix,
        token.token,
        width = media.width,
        height = media.height
    )
}
