/*
 * Lists the setup steps an activity base class provides, for extras, event bus, views, loading
 * holder and immersion bar, plus background setters and a getter.
 */
package com.pelvatro.base.delegate

import android.graphics.drawable.Drawable
import android.os.Bundle

interface IActivity : IView {

    fun initData(extras: Bundle?)

    fun initEventBus()

    fun initView(savedInstanceState: Bundle?)

    fun initGloadingHolder()

    override fun initImmersionBar()

    fun setBackgroundResource(resId: Int)

    fun setBackgroundColor(color: Int)

    fun setBackgroundColor(colorString: String)

    fun setBackground(value: Drawable)

    fun getBackground(): Drawable

}
