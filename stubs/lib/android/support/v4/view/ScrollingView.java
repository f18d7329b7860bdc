// Stand-in for the support library's android.support.v4.view.ScrollingView: the served SmartRefreshLayout 2.x AARs (io.github.scwang90) are
// built against the support library and nothing jetifies them here, so their references resolve to the
// AndroidX class this extends.
package android.support.v4.view;

public interface ScrollingView extends androidx.core.view.ScrollingView {
}
