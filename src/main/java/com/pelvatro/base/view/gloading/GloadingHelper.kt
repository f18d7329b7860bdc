package com.pelvatro.base.view.gloading

import com.billy.android.loading.Gloading

/** Installs the base library's status views as Gloading's default adapter. */
object GloadingHelper {
    fun init(adapter: Gloading.Adapter = SimpleGloadingAdapter()) {
        Gloading.initDefault(adapter)
    }
}
