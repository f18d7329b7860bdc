/*
 * Lets the user request closing their account: after the confirm popup is accepted, a coroutine
 * clears the push alias, sets the online status to offline on the server, logs out of the IM kit,
 * then signs out locally and returns to the main screen. The back view only calls onBackPressed,
 * and the screen loads no data.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.view.View
import androidx.lifecycle.rxLifeScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.DoctorApi
import com.melbelia.inquiry.doctor.app.AppHelper
import com.melbelia.inquiry.doctor.util.JGPushHelper
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import kotlinx.android.synthetic.main.act_close_account.*
import kotlinx.coroutines.CoroutineScope

class ClostAccountAct : CoroutineBaseTitleActivity<Unit>() {


  override fun bindTitle(): CharSequence = "注销账号"

  override fun initData(data: Bundle?) {

  }

  override fun initView(savedInstanceState: Bundle?) {
     // Both views are registered with debouchingClick, and their taps are handled in
     // onDebouchingClick below.
     applyDebouchingClickListener(debouchingClick,
        this.tv_back,this.tv_del_account
     )
  }

  override fun onDebouchingClick(v: View) {

      when(v){
        this.tv_del_account->{
          PopupViewHelper.showConfirmPopupView(this,"账号注销后将无法恢复，您申请后审核人员将在7个工作日内联系您"){

             // rxLifeScope ties this coroutine to the activity's lifecycle.
             rxLifeScope.launch{
                JGPushHelper.deleteAlias(this@ClostAccountAct, 1)
                // await suspends until the call completes, so the IM logout starts only after the
                // status request has succeeded; if that request throws, the logout and the local
                // sign-out are skipped.
                DoctorApi.setOnlineStatus(false).await()
                TUIKit.logout(object : IUIKitCallBack {
                   override fun onSuccess(data: Any?) {
                      // The IM kit is torn down after logout, then the app signs out and returns to
                      // the main screen.
                      TUIKit.unInit()
                      //切换主界面
                      AppHelper.signOutAndJumpMainActivity()
                   }

                   // On a logout error the local sign-out still completes, since the push alias and
                   // online status have already been cleared.
                   override fun onError(module: String, errCode: Int, errMsg: String) {
                      ToastUtils.showShort(errMsg)
                      TUIKit.unInit()
                      AppHelper.signOutAndJumpMainActivity()
                   }
                })
             }

          }

        }

        tv_back->{
          onBackPressed()
        }

    }
  }

  /**
   * Empty: this screen awaits no data.
   */
  override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
    = {

    }

  override fun bindLayout(): Int = R.layout.act_close_account

  companion object {
    /**
     * Needs no extras, since initData ignores the bundle.
     */
    fun start() {
      ActivityUtils.startActivity(ClostAccountAct::class.java)
    }

  }
}
