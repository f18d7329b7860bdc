// Stand-in for RxHttp's generated Observable<T>.await() (package rxhttp.wrapper.param):
// suspends until the first item; cancelling the coroutine disposes the subscription.
package rxhttp.wrapper.param

import io.reactivex.Observable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun <T : Any> Observable<T>.await(): T = suspendCancellableCoroutine { cont ->
    val disposable = firstOrError().subscribe({ cont.resume(it) }, { cont.resumeWithException(it) })
    cont.invokeOnCancellation { disposable.dispose() }
}
