// Stand-in for XPopup's OnSrcViewUpdateListener: the image viewer moved to another page, so the
// caller can hand it the thumbnail (source view) of that page.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

public interface OnSrcViewUpdateListener {
    void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}
