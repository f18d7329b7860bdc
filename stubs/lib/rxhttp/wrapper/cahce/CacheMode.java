// Stand-in for RxHttp's CacheMode (package really spelled "cahce"): only the mode the app uses.
package rxhttp.wrapper.cahce;

public enum CacheMode {
    /** Never read or write the cache: every request goes to the network. */
    ONLY_NETWORK
}
