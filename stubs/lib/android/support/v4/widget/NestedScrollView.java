// Stand-in for the support library's android.support.v4.widget.NestedScrollView: the served SmartRefreshLayout 2.x AARs (io.github.scwang90) are
// built against the support library and nothing jetifies them here, so their references resolve to the
// AndroidX class this extends.
package android.support.v4.widget;

import android.content.Context;

public class NestedScrollView extends androidx.core.widget.NestedScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }
}
