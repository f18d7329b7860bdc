// Stand-in for RxHttp's IAwait: a request whose result is fetched with a suspending await().
package rxhttp

interface IAwait<T> {
    /** Sends the request (a new call on each await) and returns the parsed result. */
    suspend fun await(): T
}
