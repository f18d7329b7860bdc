package com.pelvatro.base.log

/**
 * The base library's log format: Logger's pretty box format (thread info, method lines, tag),
 * built the same way: `PrettyFormatStrategy.newBuilder().methodCount(1).tag("").build()`.
 */
object PrettyFormatStrategy {
    fun newBuilder(): com.orhanobut.logger.PrettyFormatStrategy.Builder =
        com.orhanobut.logger.PrettyFormatStrategy.newBuilder()
}
