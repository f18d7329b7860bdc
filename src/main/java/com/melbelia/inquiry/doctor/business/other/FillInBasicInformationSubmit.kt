/*
 * Submits the doctor's basic information in one coroutine scope. It gets one upload token, then
 * starts the uploads side by side: the ID card front, the ID card back and each qualification
 * image get a watermark and are saved as temp JPEGs before upload, while the avatar is uploaded as
 * is. The returned URLs are written into updateBaseInfo, which is then sent to the server. After
 * that, any signature drawn on the pad is uploaded, the user is marked complete, and the user is
 * logged in. Because coroutineScope is used, a failed upload cancels the other uploads and the
 * error is passed to the caller.
 */
package com.melbelia.inquiry.doctor.business.other

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.response.Token
import com.melbelia.inquiry.doctor.app.AppHelper
import com.melbelia.inquiry.doctor.util.ImageUtil
import com.melbelia.inquiry.doctor.view.doodle.DoodleView
import com.pelvatro.base.text.getSpliceSemicolon
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.save
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import java.io.File

suspend fun FillInBasicInformationActivity.submitBasicInformation() = coroutineScope {

    // One token is shared by every upload below, so it must be fetched before any upload starts.
    val token = ApiHelper.getUploadToken().await()

    val idCardFrontUrl = idCardFrontLocalMedia?.let {
        val waterImage =
            ImageUtil.createWaterMaskCenter(
                BitmapFactory.decodeFile(it.getLocalPath()),
                BitmapFactory.decodeResource(resources, R.drawable.ic_water)
            )
        // The temp name starts from the current millis, and createTempFile adds its own unique
        // part, so files made in the same millisecond still get different names.
        val cacheFile = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
        ImageUtils.save(waterImage, cacheFile, Bitmap.CompressFormat.JPEG)
        // async starts the upload at once, and let gives back the Deferred, or null when no front
        // image was picked.
        async { cacheFile.uploadIdCardFront(it, token) }
    }

    val idCardReverseUrl = idCardReverseLocalMedia?.let {
        val waterImage =
            ImageUtil.createWaterMaskCenter(
                BitmapFactory.decodeFile(it.getLocalPath()),
                BitmapFactory.decodeResource(resources, R.drawable.ic_water)
            )

        val cacheFile = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
        ImageUtils.save(waterImage, cacheFile, Bitmap.CompressFormat.JPEG)
        async { cacheFile.uploadIdCardReverse(it, token) }
    }

    val avatarUrl = avatarLocalMedia?.let {
        // The avatar has no watermark and is uploaded straight from its local path.
        async { it.uploadAvatar(token) }
    }

    // Each picked certificate gets its own watermarked file and concurrent upload, and an empty
    // list gives an empty list of Deferreds.
    val qualificationUrl = qualificationCertificateLocalMediaList?.map {
        val waterImage =
            ImageUtil.createWaterMaskCenter(
                BitmapFactory.decodeFile(it.getLocalPath()),
                BitmapFactory.decodeResource(resources, R.drawable.ic_water)
            )
        val cacheFile = File.createTempFile(System.currentTimeMillis().toString(), "", cacheDir)
        ImageUtils.save(waterImage, cacheFile, Bitmap.CompressFormat.JPEG)
        async { cacheFile.uploadQualification(it, token) }
    }

    // listOfNotNull drops a side that was not picked, so only one URL is joined when only one
    // picture exists. This field is assigned even when neither side was picked.
    updateBaseInfo.idCardImage = listOfNotNull(
        idCardFrontUrl?.await(),
        idCardReverseUrl?.await()
    ).getSpliceSemicolon()

    // The avatar is set only when one was uploaded; otherwise updateBaseInfo keeps its earlier
    // value.
    avatarUrl?.await()?.let{
        updateBaseInfo.avatar = it
    }

    // The results are awaited in list order, so the URLs keep the order of the picked files,
    // whichever upload finishes first.
    qualificationUrl?.map {
        it.await()
    }?.getSpliceSemicolon()?.let{
        updateBaseInfo.doctorCertificate = it
    }

    // This is reached only after every awaited upload returned a URL.
    DoctorApi.updateBaseInfo(updateBaseInfo).await()

    // The pad is hidden while the stored signature is shown, so there is nothing new to upload.
    val pad = findViewById<DoodleView>(R.id.mDvElectronicSignatu)
    if (pad.visibility == View.VISIBLE) {
        // The signature is taken from what the pad shows right now, and its bitmap size is passed
        // to the upload.
        val bitmap = ImageUtils.view2Bitmap(pad)
        val electronicSignatureFile = bitmap.save()

        val electronicSignatureUrl = QiniuHelper.upload(
            electronicSignatureFile,
            token.prefix,
            token.token,
            width = bitmap.width,
            height = bitmap.height
        )

        DoctorApi.updateProfile(electronicSignature = electronicSignatureUrl).await()
    }

    showShortToast("已完善信息并提交认证")

    // Marked complete only after the server updates above returned.
    user.isCompleteInfo = true

    AppHelper.loginAndJumpMainActivity(user)
}

//将加上水印后的本地图片上传(身份证正面)
suspend fun File.uploadIdCardFront(media: LocalMedia, token: Token) =
    QiniuHelper.upload(
        this.absolutePath,
        token.prefix,
        token.token,
        width = media.width,
        height = media.height
    )

//将加上水印后的本地图片上传(身份证背面)
suspend fun File.uploadIdCardReverse(media: LocalMedia, token: Token) =
    QiniuHelper.upload(
        this.absolutePath,
        token.prefix,
        token.token,
        width = media.width,
        height = media.height
    )

//将加上水印后的本地图片上传(行医资格证书)
suspend fun File.uploadQualification(media: LocalMedia, token: Token) =
    QiniuHelper.upload(
        this.absolutePath,
        token.prefix,
        token.token,
        width = media.width,
        height = media.height
    )

//上传选择的头像图片
suspend fun LocalMedia.uploadAvatar(token: Token) =
    QiniuHelper.upload(
        this.getLocalPath(),
        token.prefix,
        token.token,
        width = this.width,
        height = this.height
    )
