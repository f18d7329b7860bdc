/*
 * Wraps XPopup builder calls so callers can open common popups in one call. It covers a custom
 * view placed at the bottom with an optional anchor, a price-range popup that pre-fills its two
 * inputs, a photo-selection popup, a confirm dialog, and a bottom input popup that raises the
 * keyboard. Each method builds a fresh XPopup.Builder, configures it, wraps the content with
 * asCustom or asConfirm, and shows it at once. No state is kept between calls.
 */
package com.melbelia.inquiry.doctor.view.ppw

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.SimpleCallback
import com.noober.background.view.BLEditText
import com.melbelia.inquiry.doctor.R

object PopupViewHelper {
    /**
     * 显示PopupView
     * @param context Context
     * @param popupView BasePopupView
     * @param atView View 根据View显示popupView
     */
    fun show(context: Context, popupView: BasePopupView, atView: View? = null) {
        XPopup.Builder(context)
            .apply {
                // When atView is null no anchor is set, and the Bottom position set next still
                // applies.
                if (atView != null) {
                    atView(atView)
                }
            }
            .popupPosition(PopupPosition.Bottom)
            .asCustom(popupView)
            .show()
    }

    /**
     * 显示价格区间popupView
     * @param context Context
     * @param popupView BasePopupView
     * @param atView View 根据View显示popupView
     * @param minPrice Double 低价
     * @param maxPrice Double 高价
     */
    fun showPriceArea(context: Context, popupView: BasePopupView, atView: View? = null, minPrice: Double, maxPrice: Double) {
        XPopup.Builder(context)
            .apply {
                if (atView != null) {
                    atView(atView)
                }
            }
            .popupPosition(PopupPosition.Bottom)
            .setPopupCallback(object : SimpleCallback() {
                // The fields are filled in onCreated so that popupView's inner views exist when
                // they are looked up. The layout of popupView must contain both ids.
                override fun onCreated() {
                    //init设置价格
                    if (minPrice != 0.0 && maxPrice != 0.0) {
                        // The string template writes the Double's own text, so 50.0 appears as
                        // "50.0", not "50".
                        popupView.findViewById<BLEditText>(R.id.mEtFilterLowestPrice).setText("$minPrice")
                        popupView.findViewById<BLEditText>(R.id.mEtFilterHighestPrice).setText("$maxPrice")
                    }
                }
            })
            .asCustom(popupView).show()
    }

    /**
     * 显示照片选择框
     * @param activity Activity
     * @param fragment Fragment? 默认null
     * @param requestCode Int? 默认null
     * @param selectionMedia List<LocalMedia>?
     * @param maxSelectNum Int 默认最大选择9张
     */
    fun showPhotoSelectionPopupView(
        activity: Activity,
        fragment: Fragment? = null,
        requestCode: Int? = null,
        selectionMedia: List<LocalMedia>? = null,
        maxSelectNum: Int = 9) {
        // No position or anchor is set here. Every argument is passed unchanged to
        // PhotoSelectionPopupView, with at most 9 items selectable by default.
        XPopup.Builder(activity)
            .asCustom(
                PhotoSelectionPopupView(
                    activity,
                    fragment,
                    requestCode,
                    selectionMedia,
                    maxSelectNum
                )
            )
            .show()
    }

    fun showConfirmPopupView(context: Context,
                             content: CharSequence,
                             title: CharSequence = "提示",
                             isCancelable: Boolean = true,
                             cancelBtnText: CharSequence = "取消",
                             confirmBtnText: CharSequence = "确定",
                             isHideCancel: Boolean = false,
                             cancelBlock: () -> Unit = {},
                             confirmBlock: () -> Unit = {}) {
        // isCancelable controls both outside-touch and back-press dismissal, so false leaves the
        // buttons as the only way to close the dialog. isHideCancel, passed last to asConfirm,
        // hides the cancel button.
        XPopup.Builder(context)
            .dismissOnTouchOutside(isCancelable)
            .dismissOnBackPressed(isCancelable)
            .asConfirm(title, content,
                cancelBtnText, confirmBtnText,
                OnConfirmListener {
                    // Each listener only runs its matching lambda, and both lambdas default to
                    // doing nothing.
                    confirmBlock.invoke()
                },
                OnCancelListener {
                    cancelBlock.invoke()
                }
                , isHideCancel)
            .show()
    }

    fun showInputPopupView(context: Context,
                           popupView: BasePopupView) {
        // autoOpenSoftInput raises the soft keyboard once the popup shows.
        XPopup.Builder(context)
            .popupPosition(PopupPosition.Bottom)
            .autoOpenSoftInput(true)
            .asCustom(popupView)
            .show()
    }
}
