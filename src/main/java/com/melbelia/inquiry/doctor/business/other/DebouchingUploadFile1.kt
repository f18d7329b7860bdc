/*
 * Sends one file to QiniuHelper.upload. The path comes from the File's absolute path, while the
 * width and height are read from the picked media, alongside the token's prefix and token.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.response.Token
import com.pelvatro.base.util.QiniuHelper
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * The token supplies both the prefix and the token string for this upload.
 */
class DebouchingUploadFile1(
    private val file: File,
    private val media: LocalMedia,
    private val clickHandler: DebouchingClick1,
    private val scope: CoroutineScope,
    private val token: Token
) {
    // the fourth and seventh upload parameters keep their defaults
    suspend fun upload() = QiniuHelper.upload(
        file.absolutePath,
        token.prefix,
        token.token,
        width = media.width,
        height = media.height
    )
}
