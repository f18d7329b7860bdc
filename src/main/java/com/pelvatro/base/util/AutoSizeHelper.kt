/*
 * Configures AutoSize at startup: custom fragment adaptation on, dp and sp adaptation off, and pt
 * as the subunit.
 */
package com.pelvatro.base.util

import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.unit.Subunits

object AutoSizeHelper {

    fun init() {
        // 关闭 dp、sp 适配，使用 pt 作为副单位
        AutoSizeConfig.getInstance()
            .setCustomFragment(true)
            .unitsManager
            .setSupportDP(false)
            .setSupportSP(false)
            .setSupportSubunits(Subunits.PT)
    }
}
