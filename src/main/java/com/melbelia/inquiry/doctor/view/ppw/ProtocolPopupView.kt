/*
 * A centered dialog shows the service-agreement and privacy-policy notice, with the two 《》 titles
 * coloured and clickable to open UserAgreementActivity. onCreate lays colour spans and
 * ClickableSpans over content and sets LinkMovementMethod so those spans get taps. Cancel
 * dismisses and finishes GuideActivity. Confirm reports consent through
 * MobSDK.submitPolicyGrantResult and dismisses.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.other.GuideActivity
import com.melbelia.inquiry.doctor.business.other.UserAgreementActivity
import com.lxj.xpopup.core.CenterPopupView
import com.mob.MobSDK
import kotlinx.android.synthetic.main.ppw_protocol.view.*

/**
 * 说明：服务协议与隐私政策popup
 */
class ProtocolPopupView(context: Context) : CenterPopupView(context), View.OnClickListener {

    // The leading spaces indent each paragraph. serviceAgreementKey and privacyPolicyKey must
    // appear verbatim here, or indexOf returns -1 and setSpan gets a negative start.
    val content = "       请你务必审核阅读、充分理解“服务协议”" +
            "和“隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，" +
            "我们需要收集你的设备信息、操作日志等个人信息。你可以在“设备”中查看、变更、删除个人信息并管理你的授权。\n" +
            "       你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。"

    val serviceAgreementKey = "《服务协议》"

    val privacyPolicyKey = "《隐私政策》"


    override fun onCreate() {
        super.onCreate()

        // indexOf finds the 《》 title in the second paragraph, because the first paragraph quotes
        // the same words in “” marks, which do not match.
        val serviceStart = content.indexOf(serviceAgreementKey)
        val serviceEnd = serviceStart + serviceAgreementKey.length
        val builder = SpannableStringBuilder(content)
        // Colours the title span; EXCLUSIVE_INCLUSIVE means text inserted right after the end
        // would also take the colour.
        builder.setSpan(
            ForegroundColorSpan(resources.getColor(R.color._ed4b4b)),
            serviceStart,
            serviceEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The clickable span covers the same characters as the colour, so the whole coloured title
        // opens the agreement page.
        builder.setSpan(ServiceAgreementSpan(), serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val privacyStart = content.indexOf(privacyPolicyKey)
        val privacyEnd = privacyStart + privacyPolicyKey.length
        builder.setSpan(
            ForegroundColorSpan(resources.getColor(R.color._ed4b4b)),
            privacyStart,
            privacyEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        builder.setSpan(PrivacyPolicySpan(), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the TextView does not send taps to ClickableSpans, so the
        // titles would not open anything.
        tvContentProtocol.movementMethod = LinkMovementMethod.getInstance()
        tvContentProtocol.text = builder

        tvCancelProtocol.setOnClickListener(this)
        tvConfirmProtocol.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            tvCancelProtocol -> {
                Log.e("点击了取消", "dd")
                dismiss()
                // Dismisses first, then finishes GuideActivity, so declining the notice leaves
                // that screen.
                ActivityUtils.finishActivity(GuideActivity::class.java)
            }
            tvConfirmProtocol -> {
                Log.e("点击了确定", "dd")
                // Reports that the policy was granted before the dialog closes.
                MobSDK.submitPolicyGrantResult(true, null)
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.ppw_protocol
    }


    private class ServiceAgreementSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            // type 2 is the page opened from 《服务协议》; PrivacyPolicySpan opens type 3 from 《隐私政策》.
            UserAgreementActivity.start(type = 2)
        }
    }


    private class PrivacyPolicySpan : ClickableSpan() {
        override fun onClick(widget: View) {
            UserAgreementActivity.start(type = 3)
        }
    }
}
