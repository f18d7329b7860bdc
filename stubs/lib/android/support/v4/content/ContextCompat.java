// Stand-in for the support library's android.support.v4.content.ContextCompat: the served SmartRefreshLayout 2.x AARs (io.github.scwang90) are
// built against the support library and nothing jetifies them here, so their references resolve to the
// AndroidX class this extends.
package android.support.v4.content;

/** Its static methods are AndroidX ContextCompat's, reached through the subclass. */
public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
