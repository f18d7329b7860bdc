/*
 * Builds a toolbar title layout around a subclass layout and styles the status bar around that
 * toolbar. setRootLayout sets the title layout through the parent, inflates the given layout into
 * mFlTitleContent, binds the title views and installs the toolbar. The immersion bar and the
 * loading holder then use those bound views.
 */
package com.pelvatro.base.rxjava

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.pelvatro.network.R

abstract class RxJavaBaseTitleActivity<T> : RxJavaBaseActivity<T>() {

    lateinit var mFlTitleContent: FrameLayout //内容

    lateinit var mTlTitleToolbar: Toolbar //标题栏toolbar

    lateinit var mTvTitle: TextView //标题栏title

    lateinit var mLlTitleLeft: LinearLayout //标题栏左边

    lateinit var mFlTitleBack: FrameLayout //标题栏左边返回键

    lateinit var mViewTitleBack: View

    lateinit var mLlTitleRight: LinearLayout //标题栏右边

    /**
     * This is open so subclasses can swap in their own wrapper layout. The refresh activity
     * instead overrides setRootLayout to nest its layout inside this one.
     */
    open fun bindTitleLayout(): Int = R.layout.common_title

    /**
     * Every lateinit field is assigned here, so initImmersionBar and initGloadingHolder depend on
     * this running first.
     */
    override fun setRootLayout(layoutId: Int) {
        super.setRootLayout(bindTitleLayout())
        layoutInflater.inflate(layoutId, findViewById<ViewGroup>(R.id.mFlTitleContent))
        mFlTitleContent = findViewById(R.id.mFlTitleContent)
        mTlTitleToolbar = findViewById(R.id.mTlTitleToolbar)
        mTvTitle = findViewById(R.id.mTvTitle)
        mLlTitleLeft = findViewById(R.id.mLlTitleLeft)
        mFlTitleBack = findViewById(R.id.mFlTitleBack)
        mFlTitleBack.setOnClickListener {
            onBackPressed()
        }
        mViewTitleBack = findViewById(R.id.mViewTitleBack)
        mLlTitleRight = findViewById(R.id.mLlTitleRight)

        // bindTitle() is called during setRootLayout, so it sees only state that exists at that
        // point. A null value leaves the title empty.
        mTvTitle.text = bindTitle()

        // The default action bar title and home icon are hidden, so only mTvTitle shows the text.
        setSupportActionBar(mTlTitleToolbar)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayShowHomeEnabled(false)
        }
    }

    abstract fun bindTitle(): CharSequence?

    override fun initImmersionBar() {
        // titleBar pads mTlTitleToolbar so it sits below the transparent status bar.
        with(ImmersionBar.with(this)) {
            titleBar(mTlTitleToolbar)
            transparentStatusBar() //透明状态栏，不写默认透明色
            statusBarDarkFont(true) //单独指示statusBar颜色模式
            keyboardEnable(true)
            navigationBarEnable(false)
            init() //初始化操作，必须调用
        }
    }

    override fun initGloadingHolder() {
        // Status views cover only the content area, and the toolbar stays visible.
        gloadingHolder = getGloadingHolder(mFlTitleContent)
    }

}
