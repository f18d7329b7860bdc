package com.pelvatro.base

/**
 * How a load shows itself: nothing, the Gloading status views, a loading dialog, or the
 * refresh header / footer of a pull-down, pull-up or automatic pull-down.
 */
enum class LoadingMethod {
    SILENCE, STATUS_VIEW, DIALOG, PULL_DOWN, PULL_UP, AUTO_PULL_DOWN
}
