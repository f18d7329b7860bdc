/*
 * Settings screen: it reads the cache size in a coroutine, shows the installed version, and sets
 * the notification button's background to match whether app notifications are enabled. onResume
 * repeats that background check. Every row click goes through one debounced handler. Some rows
 * simply open another screen. Others run a flow: confirm and clear the cache, compare the server's
 * latest version with the installed one, fetch help articles before opening the help screen, sign
 * out, or send the user to system notification settings. The cache and help coroutines are kept in
 * fields, so each new request cancels the previous one of its kind.
 */
package com.melbelia.inquiry.doctor.business.mine

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.rxLifeScope

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.api.HelpCenterArticleApi
import com.melbelia.inquiry.doctor.api.response.HelpArticle
import com.melbelia.inquiry.doctor.api.response.Version
import com.melbelia.inquiry.doctor.app.AppHelper
import com.melbelia.inquiry.doctor.business.ClostAccountAct
import com.melbelia.inquiry.doctor.business.ConversationServiceActivity
import com.melbelia.inquiry.doctor.util.JGPushHelper
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launch
import com.pelvatro.base.util.UtilsHelper
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack

import kotlinx.android.synthetic.main.activity_set_up.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class SetUpActivity : CoroutineBaseTitleActivity<Unit>() {

    /**
     * Holds the cache-size read so that a repeated initView cancels a pending read before starting
     * another.
     */
    private var cacheSizeJob: Job? = null
    /**
     * Cancelled on every tap of the clear-cache row, before the confirm popup appears, so a clear
     * that is still running is dropped.
     */
    private var clearCacheJob: Job? = null
    /**
     * Holds the help-center fetch, so only the most recent tap goes on to open the help screen.
     */
    private var job: Job? = null
    /**
     * Assigned only inside getHelpCenterList's coroutine, just before its block runs; reading it
     * before any fetch has finished throws UninitializedPropertyAccessException.
     */
    private lateinit var listArticle: List<HelpArticle>

    companion object {
        fun start() {
            ActivityUtils.startActivity(SetUpActivity::class.java)
        }
    }

    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {}

    override fun bindTitle(): CharSequence {
        return "设置"
    }

    override fun bindLayout(): Int {
        return R.layout.activity_set_up
    }

    override fun initData(extras: Bundle?) {
    }

    /**
     * The cache size is computed on a background dispatcher, so the text fills in after the rest
     * of the view is bound.
     */
    override fun initView(savedInstanceState: Bundle?) {
        cacheSizeJob?.cancel()
        cacheSizeJob = launch {
            getCacheSize()
        }
        mTvSetUpCurrentVersion.text = "当前版本：${UtilsHelper.getVersionName()}"
        val manager = NotificationManagerCompat.from(this)
        // areNotificationsEnabled gives the app-level switch: true shows R.drawable.on, false
        // shows R.drawable.off.
        val isOpened = manager.areNotificationsEnabled()
        if (isOpened) {
            btnNotification.background = ResourcesCompat.getDrawable(resources, R.drawable.on, null)
        } else {
            btnNotification.background = ResourcesCompat.getDrawable(resources, R.drawable.off, null)
        }
        // Only the views listed here reach onDebouchingClick; a view left out of this list gets no
        // handling from that method.
        applyDebouchingClickListener(
                debouchingClick,
                mLlSetUpAccountBinding,
                mLlSetUpChangePassword,
                mLlSetUpChangePhoneNumber,
                mLlCustomerService,
                mLlSetUpClearCache,
                mLlSetUpCheckUpdate,
                mLlSetUpAboutUs,
                mLlSetUpFeedback,
                mLlSetUpHelpCenter,
                mTvSetUpSignOut,
                mTvdelAccount,
                btnNotification
        )
    }

    /**
     * The size string is computed on Dispatchers.Default, and the suspend call then resumes on the
     * caller's dispatcher to write the TextView. Callers must therefore run on the main thread.
     */
    suspend fun getCacheSize() {
        val size = withContext(Dispatchers.Default) {
            UtilsHelper.getCacheSize()
        }
        mTvSetUpCacheSize.text = size
    }

    override fun onDebouchingClick(view: View) {
        when (view) {
            mTvdelAccount -> ClostAccountAct.start()
            mLlSetUpAccountBinding -> AccountBindingActivity.start()
            mLlSetUpChangePassword -> ChangePasswordActivity.start()

            mLlSetUpChangePhoneNumber -> ChangePhoneNumberActivity.firstStart()

            //客服
            mLlCustomerService -> ConversationServiceActivity.start()

            // After the user confirms, the cleanup runs off the main thread, the size label is
            // re-read, and the toast appends whatever cleanCache returned.
            mLlSetUpClearCache -> {
                clearCacheJob?.cancel()
                PopupViewHelper.showConfirmPopupView(this, "确定清除缓存吗？") {
                    clearCacheJob = launch {
                        val s = withContext(Dispatchers.Default) {
                            UtilsHelper.cleanCache()
                        }
                        getCacheSize()
                        showShortToast("成功清除缓存$s")
                    }
                }
            }
            // 检测更新
            mLlSetUpCheckUpdate -> {
                launch {
                    // The check is an exact string comparison with the installed version name.
                    // "1.2.0" against "1.2.0" reports up to date, while "1.2.1", or even "1.2"
                    // against "1.2.0", offers an update.
                    val version: Version = DoctorApi.findLatest("android_doctor_phone").await()
                    if (version.number == UtilsHelper.getVersionName()) {
                        showShortToast("当前为最新版本")
                    } else {
                        PopupViewHelper.showConfirmPopupView(this@SetUpActivity, "是否更新最新版本？") {
                            launch {
                                UpdateUtil.launchAppDetail(
                                        this@SetUpActivity, AppUtils.getAppPackageName(),
                                        ""
                                )
                            }

                        }
                    }
                }
            }
            // 关于我们
            mLlSetUpAboutUs -> AboutUsActivity.start()

            // 意见反馈
            mLlSetUpFeedback -> FeedbackActivity.start()

            // 帮助中心
            mLlSetUpHelpCenter -> getHelpCenterList {
                // By the time this lambda runs, listArticle has just been assigned from the
                // fetched articles.
                HelpCenterActivity.start(listArticle)
            }
            // 退出登录
            mTvSetUpSignOut ->
                PopupViewHelper.showConfirmPopupView(this, "确认退出当前登录账户？") {
                    // Sign-out runs in order: remove the push alias, mark the doctor offline, then
                    // log out of TUIKit. The session is torn down and the app jumps to the main
                    // screen once TUIKit reports either success or an error.
                    rxLifeScope.launch {
                        //移除别名
                        JGPushHelper.deleteAlias(this@SetUpActivity, 1)
                        // Awaiting here makes the offline status finish before TUIKit.logout. If
                        // it throws, the coroutine ends and logout is never reached.
                        DoctorApi.setOnlineStatus(false).await()
                        TUIKit.logout(object : IUIKitCallBack {
                            override fun onSuccess(data: Any?) {
                                TUIKit.unInit()
                                AppHelper.signOutAndJumpMainActivity()
                            }

                            // On a TUIKit logout error the local sign-out still completes, since
                            // the push alias and online status have already been cleared.
                            override fun onError(module: String?, errorCode: Int, errorMsg: String?) {
                                TUIKit.unInit()
                                AppHelper.signOutAndJumpMainActivity()
                            }
                        })
                    }
                }


            // The dialog appears whatever the current notification state is; only its positive
            // button leaves the app, for the system settings page.
            btnNotification -> {
                val notificationDialog = AlertDialog.Builder(this).setTitle("") //设置标题
                        .setMessage("是否前往设置") //设置内容
                        .setNegativeButton("取消") { dialog, _ ->
                            dialog.cancel()
                        } //设置按钮
                        .setPositiveButton("确定") { dialog, _ ->
                            dialog.cancel()
                            //前往开启应用通知的系统设置页面
                            val intent = Intent()
                            // API 26 and up passes EXTRA_APP_PACKAGE. API 21–25 passes the
                            // "app_package" and uid extras. API 19 opens the app details page. API
                            // 20 also lands in the last branch, because 20 is not 19 but is at
                            // least 15. Below 15, the intent gets no action.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                //8.0及以上
                                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS;
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                //5.0-8.0
                                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS;
                                intent.putExtra("app_package", packageName);
                                intent.putExtra(Settings.EXTRA_APP_UID, applicationInfo.uid);
                            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                //4.4
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.data = Uri.parse("package:" + packageName);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                // Only this branch adds FLAG_ACTIVITY_NEW_TASK; the other branches
                                // start the intent with default flags.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                intent.data = Uri.fromParts("package",
                                        packageName, null);

                            }
                            startActivity(intent)
                        }.create()//创建AlertDialog对象
            notificationDialog.show()
            // The colours are set after show(), because getButton returns null until the dialog's
            // views have been built.
            notificationDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
            notificationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
        }
    }

    }

    /**
     * This runs on every return to the screen, including coming back from the system notification
     * settings. The button therefore reflects any change the user made there.
     */
    override fun onResume() {
        super.onResume()
        val manager = NotificationManagerCompat.from(this@SetUpActivity)
        val isOpened = manager.areNotificationsEnabled()
        if (isOpened) {
            btnNotification.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.on, null)
        } else {
            btnNotification.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.off, null)
        }
    }

    /**
     * Cancels any earlier fetch, loads the list with argument 1, and copies the result into
     * listArticle before calling block. If await throws, block is not called and listArticle keeps
     * its previous state.
     */
    private fun getHelpCenterList(block: () -> Unit) {
        job?.cancel()
        job = launch {
            val articles = HelpCenterArticleApi.getHelpCenterList(1)
                .await()
            listArticle = articles.toMutableList()
            block()
        }
    }

}
