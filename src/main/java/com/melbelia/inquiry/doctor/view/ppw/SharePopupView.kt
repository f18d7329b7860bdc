/*
 * Shows a bottom sheet with four share targets. When one is tapped, it builds a title, a
 * description and a link from type, shareId and live, passes them to AuthorizeHelper, and closes.
 * onCreate attaches the four rows to this listener through applyDebouchingClickListener. onClick
 * then picks the share call by comparing the tapped view with each row. setId can replace shareId
 * after construction.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.response.Live
import com.melbelia.inquiry.doctor.util.AuthorizeHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.util.LiveEventBusHelper
import com.lxj.xpopup.core.BottomPopupView
import com.noober.background.view.BLLinearLayout

/**
 * live supplies the title and cover image for type 2, and the cover image for all four targets;
 * when live is null, the title falls back to the fixed text and a null cover is passed on.
 */
class SharePopupView(context: Context, var type: Int, shareId: Long, private var live: Live?) : BottomPopupView(context), View.OnClickListener {
    var shareId: Long = shareId
        private set

    /**
     * shareId is read only when a share target is tapped, so a new id set here applies to the next
     * share.
     */
    fun setId(shareId: Long) {
        this.shareId = shareId
    }

    override fun onCreate() {
        super.onCreate()
        applyDebouchingClickListener(
                this,
                findViewById<LinearLayout>(R.id.llWeChat),
                findViewById<LinearLayout>(R.id.llWeChatFriend),
                findViewById<LinearLayout>(R.id.llQQ),
                findViewById<LinearLayout>(R.id.llQQFriend)
        )
        // INVISIBLE hides this row but keeps its space in the layout.
        findViewById<BLLinearLayout>(R.id.quan).visibility = View.INVISIBLE
    }

    override fun getImplLayoutId(): Int = R.layout.ppw_share

    override fun onClick(v: View?) {
        var title = "全民中医专家版"
        var desc = "全民中医专家版"
        var url: String
        // Type 1 and type 2 choose their own title and path; any other value keeps the default
        // title and the bare share path.
        when (type) {
            1 -> {
                title = "跟师传承"
                url = "http://203.0.113.10/share/sessionDetail"
            }
            2 -> {
                title = live?.title ?: "直播"
                desc = "我在直播分享，一起来看看吧"
                url = "http://203.0.113.10/share/liveDetail"
            }
            else -> {
                url = "http://203.0.113.10/share/"
            }
        }
        // The suffix is added after the when, so every branch ends the same way; for example, type
        // 1 with shareId 42 gives the sessionDetail path followed by .html?id=42.
        url += ".html?id=${shareId}"
        LiveEventBusHelper.postEvent("2041")
        // A view that matches no row shares nothing, but the event above is still posted and the
        // dialog still closes.
        when (v) {
            findViewById<LinearLayout>(R.id.llWeChat) -> AuthorizeHelper.wechatShare(title, desc, url, live?.coverImage)
            findViewById<LinearLayout>(R.id.llWeChatFriend) -> AuthorizeHelper.wechatMomentsShare(title, desc, url, live?.coverImage)
            findViewById<LinearLayout>(R.id.llQQ) -> AuthorizeHelper.qqShare(title, desc, url, live?.coverImage)
            findViewById<LinearLayout>(R.id.llQQFriend) -> AuthorizeHelper.qZoneShare(title, desc, url, live?.coverImage)
        }
        dialog.dismiss()
    }
}
