package com.pelvatro.base.delegate

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes

interface IFragment : IView {

    fun initData(arguments: Bundle?)

    fun initEventBus()

    fun initView(savedInstanceState: Bundle?)

    fun initGloadingHolder()

    fun setBackgroundResource(resId: Int)

    fun setBackgroundColor(color: Int)

    fun setBackgroundColor(colorString: String)

    /**
     * Typed lookup in the fragment's own view (the caller names the type).
     */
    fun <T : View?> findViewById(@IdRes id: Int): T
}
