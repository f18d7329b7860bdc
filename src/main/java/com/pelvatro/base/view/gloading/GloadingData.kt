package com.pelvatro.base.view.gloading

/**
 * What the standard status views are given: the [gravity] of their content inside the wrapped
 * area (null: near the top, as on full screens; fragments pass Gravity.CENTER).
 */
data class GloadingData(val gravity: Int? = null)
