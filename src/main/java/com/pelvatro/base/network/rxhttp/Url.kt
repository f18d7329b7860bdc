package com.pelvatro.base.network.rxhttp

object Url {
    /**
     * Inlined at each use site, so callers need recompiling after a change.
     */
    const val BASE_URL = "https://console.example"

    /**
     * The base URL requests go to: BASE_URL, unless the system property "doctor.api.baseUrl" names
     * another server (tests and the start command point it at the API stand-in on this machine).
     */
    val baseUrl: String
        get() = System.getProperty("doctor.api.baseUrl") ?: BASE_URL
}
