package com.melbelia.inquiry.doctor.business.mine

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ToastUtils

/**
 * Sends the doctor to the app's page in an app market to update (SetUpActivity, "检测更新").
 */
object UpdateUtil {

    /**
     * Opens market://details?id=[appPkg]; a non-empty [marketPkg] picks that market app, an empty
     * one lets the system choose. Without any market a toast says so.
     */
    fun launchAppDetail(context: Context, appPkg: String, marketPkg: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPkg"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (marketPkg.isNotEmpty()) intent.setPackage(marketPkg)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("未找到应用市场")
        }
    }
}
