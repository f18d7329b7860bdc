// Stand-in for XPopup's XPopupImageLoader: loads one page of the image viewer.
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;
import java.io.File;

public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);

    /** The file behind uri (the real library saves it); the image viewer here does not call it. */
    default File getImageFile(Context context, Object uri) { return null; }
}
