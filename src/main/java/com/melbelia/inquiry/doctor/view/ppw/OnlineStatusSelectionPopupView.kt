/*
 * Bottom popup offering online, offline and cancel choices. onClick passes true for online and
 * false for offline to block, cancel calls nothing, and every handled click then dismisses the
 * popup.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.content.Context
import android.view.View
import com.melbelia.inquiry.doctor.R
import com.pelvatro.base.applyDebouchingClickListener
import com.lxj.xpopup.core.BottomPopupView
import com.noober.background.view.BLTextView

/**
 * 选择在线状态
 */
class OnlineStatusSelectionPopupView(context: Context, val block: (Boolean) -> Unit) : BottomPopupView(context), View.OnClickListener {
    override fun onCreate() {
        super.onCreate()
        applyDebouchingClickListener(
                findViewById<BLTextView>(R.id.mTvOnlineStatusSelectionOnline),
                findViewById<BLTextView>(R.id.mTvOnlineStatusSelectionOffline),
                findViewById<BLTextView>(R.id.mTvOnlineStatusSelectionCancel))
    }

    override fun getImplLayoutId(): Int = R.layout.ppw_online_status_selection

    /**
     * Each clicked view is compared by identity with findViewById results from
     * ppw_online_status_selection.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<BLTextView>(R.id.mTvOnlineStatusSelectionOnline) -> {
                block(true)
            }
            findViewById<BLTextView>(R.id.mTvOnlineStatusSelectionOffline) -> {
                block(false)
            }
        }
        // Also reached for cancel, so cancel only closes the popup.
        dismiss()
    }
}
