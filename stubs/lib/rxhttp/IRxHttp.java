// Stand-in for RxHttp's IRxHttp: anything that can make one OkHttp call for its request.
package rxhttp;

import okhttp3.Call;

public interface IRxHttp {
    /** A new call each time, built from the request with the global param hook applied. */
    Call newCall();
}
