// Stand-in for XPopup's SimpleCallback: an XPopupCallback whose methods do nothing, to override.
package com.lxj.xpopup.interfaces;

public class SimpleCallback implements XPopupCallback {
    @Override public void onCreated() {}
    @Override public void beforeShow() {}
    @Override public void onShow() {}
    @Override public void onDismiss() {}
    @Override public boolean onBackPressed() { return false; }
}
