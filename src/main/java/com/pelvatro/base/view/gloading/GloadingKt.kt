@file:JvmName("GloadingKt")

package com.pelvatro.base.view.gloading

import android.app.Activity
import android.view.View
import com.billy.android.loading.Gloading

/** Status views over the whole content of [activity] (adapter: [GloadingHelper.init]). */
fun getGloadingHolder(activity: Activity): Gloading.Holder = Gloading.getDefault().wrap(activity)

/** Status views over [view] (wrapped in place inside its parent, if it has one). */
fun getGloadingHolder(view: View): Gloading.Holder = Gloading.getDefault().wrap(view)
