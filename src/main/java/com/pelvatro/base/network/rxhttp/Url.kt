package com.pelvatro.base.network.rxhttp

object Url {
    /**
     * Inlined at each use site, so callers need recompiling after a change.
     */
    const val BASE_URL = "https://console.example"

}
