/*
 * Wraps ShareSDK and the Alipay SDK for third-party authorization, user-info lookup and sharing.
 * The suspending doAuthorize sets a listener on a platform, clears any still-valid authorization,
 * optionally binds an activity, and then resumes with the platform's stored user ID or throws the
 * reported error. The user-info calls take a block that configures a PlatformActionListenerImpl
 * before showUser runs. The share methods build webpage ShareParams and pass them to the chosen
 * platform. Alipay authorization runs on a background dispatcher and parses the open ID out of the
 * returned result string.
 */
package com.melbelia.inquiry.doctor.util

import android.app.Activity
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.alipay.sdk.app.AuthTask
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.melbelia.inquiry.doctor.R
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object AuthorizeHelper {

    /**
     * Launcher icon bitmap, loaded once with the object and reused as the fallback image for
     * WeChat and Moments shares when no image URL is given.
     */
    private val imageData = ImageUtils.getBitmap(R.mipmap.ic_launcher)

    fun wechatUserInfo(activity: Activity? = null, block: PlatformActionListenerImpl.() -> Unit) {
        val platform = ShareSDK.getPlatform(Wechat.NAME)
        doUserInfo(platform, activity, block)
    }

    fun qqUserInfo(activity: Activity? = null, block: PlatformActionListenerImpl.() -> Unit) {
        val platform = ShareSDK.getPlatform(QQ.NAME)
        doUserInfo(platform, activity, block)
    }

    /**
     * Uses no activity, so ShareSDK keeps whatever activity it already holds.
     */
    suspend fun wechatAuthorize(): String {
        val platform = ShareSDK.getPlatform(Wechat.NAME)
        return doAuthorize(platform)
    }

    /**
     * Runs on Dispatchers.Default so that the authV2 call does not run on the caller's thread.
     */
    suspend fun alipayAuthorize(activity: Activity, authInfo: String): String = withContext(Dispatchers.Default){
        val authTask = AuthTask(activity)
        val result = authTask.authV2(authInfo, true)

        // getValue throws if the map has no resultStatus key. Codes 6002, 6001 and 4000 become
        // exceptions meaning network error, user cancelled and system error. Any other status
        // falls through to parsing.
        val resultStatus = result.getValue("resultStatus")
        when(resultStatus){
            "6002" -> throw Throwable("网络连接出错")
            "6001" -> throw Throwable("用户中途取消")
            "4000" -> throw Throwable("系统异常")
        }
        // The result is a list of key=value pairs joined by '&'; wrap it so Gson can read it as an object
        val a_json = "{${result["result"]?.replace("&" , ",")}}"
        // For example, alipay_open_id=abc&success=true becomes {alipay_open_id=abc,success=true}.
        // Gson's default lenient reading accepts = as the name separator and unquoted values.
        val alipay: Alipay = GsonUtils.fromJson(a_json , Alipay::class.java)
        // Every constructor parameter has a default, so a result with no alipay_open_id field
        // yields an empty string here rather than null.
        alipay.alipayOpenId
    }

    /**
     * Replaces any listener already set on the platform, then suspends until one callback fires. A
     * completion resumes with the open ID, an error rethrows the SDK's throwable, and a cancel
     * throws a user-cancelled exception.
     */
    suspend fun doAuthorize(platform: Platform, activity: Activity? = null): String {
        return suspendCancellableCoroutine { continuation ->
            platform.platformActionListener = object : PlatformActionListener {
                override fun onComplete(
                    platformMain: Platform,
                    i: Int,
                    hashMap: HashMap<String, Any>?
                ) {
                    // The ID comes from platform.db, and the callback's hashMap is ignored.
                    val openId = platformMain.db.userId
                    continuation.resume(openId)
                }

                override fun onError(platformMain: Platform, i: Int, throwable: Throwable) {
                    continuation.resumeWithException(throwable)
                }

                override fun onCancel(platformMain: Platform, i: Int) {
                    continuation.resumeWithException(Throwable("用户中途取消"))
                }
            }
            // Removing a still-valid account means authorize() starts from no stored authorization
            // instead of reusing the old one.
            if (platform.isAuthValid) {
                platform.removeAccount(true)
            }
            if (activity != null) {
                ShareSDK.setActivity(activity)
            }
            // Called only after the listener is attached, so the callbacks above are in place to
            // receive the result.
            platform.authorize()
        }
    }

    fun doUserInfo(
        platform: Platform,
        activity: Activity? = null,
        block: PlatformActionListenerImpl.() -> Unit
    ) {
        // The caller's block configures this fresh listener before it is attached and before
        // showUser runs.
        val listener = PlatformActionListenerImpl()
        listener.block()
        platform.platformActionListener = listener
        if (platform.isAuthValid) {
            platform.removeAccount(true)
        }
        if (activity != null) {
            ShareSDK.setActivity(activity)
        }
        platform.showUser(null)
    }

    fun wechatShare(title: String, text: String, url: String, imageUrl: String? = null) {
        val shareParams = Platform.ShareParams()
        shareParams.title = title
        shareParams.text = text
        shareParams.url = url

        // A given imageUrl wins; otherwise the launcher bitmap is sent as imageData.
        if (imageUrl != null) {
            shareParams.imageUrl = imageUrl
        } else {
            shareParams.imageData = imageData
        }
        shareParams.shareType = Platform.SHARE_WEBPAGE

        val platform = ShareSDK.getPlatform(Wechat.NAME)
        share(platform, shareParams)
    }

    fun wechatMomentsShare(title: String, text: String, url: String, cover: String?) {
        val shareParams = Platform.ShareParams()
        shareParams.title = title
        shareParams.text = text
        shareParams.url = url
        if (cover != null) {
            shareParams.imageUrl = cover
        } else {
            shareParams.imageData = imageData
        }
        shareParams.shareType = Platform.SHARE_WEBPAGE
        val platform = ShareSDK.getPlatform(WechatMoments.NAME)
        share(platform, shareParams)
    }

    /**
     * Uses titleUrl rather than url, and sends no image at all when cover is null, unlike the two
     * WeChat methods.
     */
    fun qqShare(title: String, text: String, titleUrl: String, cover: String?) {
        val shareParams = Platform.ShareParams()
        shareParams.title = title
        shareParams.text = text
        shareParams.titleUrl = titleUrl
        if (cover != null) {
            shareParams.imageUrl = cover
        }
        shareParams.shareType = Platform.SHARE_WEBPAGE

        val platform = ShareSDK.getPlatform(QQ.NAME)
        share(platform, shareParams)
    }

    /**
     * Same parameters and behaviour as qqShare, aimed at QZone.
     */
    fun qZoneShare(title: String, text: String, titleUrl: String, cover: String?) {
        val shareParams = Platform.ShareParams()
        shareParams.title = title
        shareParams.text = text
        shareParams.titleUrl = titleUrl
        if (cover != null) {
            shareParams.imageUrl = cover
        }
        shareParams.shareType = Platform.SHARE_WEBPAGE

        val platform = ShareSDK.getPlatform(QZone.NAME)
        share(platform, shareParams)
    }


    /**
     * Sets no listener and returns nothing, so callers get no result back from a share.
     */
    private fun share(platform: Platform, shareParams: Platform.ShareParams) {
        platform.share(shareParams)
    }


    /**
     * Gson target for the Alipay result; the SerializedName values match the keys in the result
     * string.
     */
    private data class Alipay constructor(
        @SerializedName("alipay_open_id") val alipayOpenId: String = "" ,
        @SerializedName("app_id") val appId: String = "",
        @SerializedName("auth_code") val authCode: String = "",
        @SerializedName("result_code") val resultCode: Int = 0,
        @SerializedName("scope") val scope: String = "",
        @SerializedName("success") val success: Boolean = false,
        @SerializedName("target_id") val targetId: String = "",
        @SerializedName("user_id") val userId: String = ""
    )

}
