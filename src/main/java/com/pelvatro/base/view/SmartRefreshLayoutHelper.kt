/*
 * Registers the classic header and footer as SmartRefreshLayout's global default creators, so
 * every refresh layout that creates its header or footer from these defaults gets them.
 */
package com.pelvatro.base.view

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** App-wide look of the pull-down header and pull-up footer. */
object SmartRefreshLayoutHelper {
    fun init() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }
}
