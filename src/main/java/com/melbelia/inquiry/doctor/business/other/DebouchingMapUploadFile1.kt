/*
 * Uploads one picked file through QiniuHelper, pairing the file's absolute path with the token's
 * prefix and token and the picked media's width and height.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.response.Token
import com.pelvatro.base.util.QiniuHelper
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import kotlinx.coroutines.CoroutineScope

class DebouchingMapUploadFile1(
    private val file: File,
    private val media: LocalMedia,
    private val clickHandler: DebouchingClick1,
    private val scope: CoroutineScope,
    private val token: Token
) {
    /**
     * Callable only from a coroutine; it returns QiniuHelper's upload result unchanged.
     */
    suspend fun upload() = QiniuHelper.upload(
        file.absolutePath,
        token.prefix,
        token.token,
        width = media.width,
        height = media.height
    )
}
