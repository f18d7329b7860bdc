// Stand-in for XPopup's XPopupCallback (the 2.0.x form, methods without a popup parameter):
// lifecycle of a popup shown through XPopup.Builder.
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {
    /** After the impl layout is inflated and the popup's onCreate ran (once per popup). */
    void onCreated();

    /** Before each show. */
    void beforeShow();

    /** After the popup is on screen. */
    void onShow();

    /** After the popup was closed. */
    void onDismiss();

    /** Back key while shown: true = consumed, the popup stays. */
    boolean onBackPressed();
}
