// Stand-in for XPopup's BottomPopupView: a popup docked to the bottom of the window, full width.
package com.lxj.xpopup.core;

import android.content.Context;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) { super(context); }

    @Override
    protected int popupPlacement() { return PLACE_BOTTOM; }
}
