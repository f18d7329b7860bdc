// Stand-in for RxLife-Coroutine's rxLifeScope: coroutines bound to a LifecycleOwner. They run on
// Dispatchers.Main.immediate and are cancelled at ON_DESTROY (via lifecycle-runtime-ktx's
// lifecycleScope). The error handler parameter is named `catch`, as the app's callers name it.
package androidx.lifecycle

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = RxLifeScope(lifecycleScope)

class RxLifeScope(private val scope: CoroutineScope) {

    /** Runs [block]; a failure is logged and swallowed. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launch(block, null)

    /**
     * onStart runs first, then [block]. Any throwable from it (including a cancellation of this
     * job) goes to [catch], unless the owner is destroyed. onFinally always runs last.
     */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        catch: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null,
    ): Job = scope.launch {
        try {
            coroutineScope {
                onStart?.invoke()
                block()
            }
        } catch (e: Throwable) {
            if (catch != null && scope.isActive) {
                try {
                    catch(e)
                } catch (inner: Throwable) {
                    Log.e("RxLifeScope", "error handler failed", inner)
                }
            } else {
                Log.w("RxLifeScope", "coroutine ended with an error", e)
            }
        } finally {
            onFinally?.invoke()
        }
    }
}
