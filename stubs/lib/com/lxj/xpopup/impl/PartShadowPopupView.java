// Stand-in for XPopup's PartShadowPopupView: a full-width popup dropped just below (or, with
// PopupPosition.Top, above) the Builder's atView; the shadow covers only that side.
package com.lxj.xpopup.impl;

import android.content.Context;
import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) { super(context); }

    @Override
    protected int popupPlacement() { return PLACE_PART_SHADOW; }
}
