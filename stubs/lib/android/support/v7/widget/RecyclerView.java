// Stand-in for the support library's android.support.v7.widget.RecyclerView: the served SmartRefreshLayout 2.x AARs (io.github.scwang90) are
// built against the support library and nothing jetifies them here, so their references resolve to the
// AndroidX class this extends.
package android.support.v7.widget;

import android.content.Context;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }
}
