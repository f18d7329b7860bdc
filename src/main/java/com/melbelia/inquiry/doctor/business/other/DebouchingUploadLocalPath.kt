/*
 * Uploads a picked media item from the path that getLocalPath returns for it, with the token's
 * prefix and token and the media's width and height. No File object is needed.
 */
package com.melbelia.inquiry.doctor.business.other

import com.melbelia.inquiry.doctor.api.response.Token
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.getLocalPath
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.CoroutineScope

/**
 * 防抖 + 上传本地路径
 */
class DebouchingUploadLocalPath(
    private val media: LocalMedia,
    private val scope: CoroutineScope,
    private val token: Token
) {
    /**
     * Must be called from a coroutine.
     */
    suspend fun upload() = QiniuHelper.upload(
        media.getLocalPath(),
        token.prefix,
        token.token,
        width = media.width,
        height = media.height
    )
}
