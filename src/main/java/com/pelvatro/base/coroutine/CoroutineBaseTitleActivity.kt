/*
 * Wraps every subclass layout inside a shared title layout. setRootLayout hands the title layout
 * to the parent, inflates the subclass layout into the title layout's content frame, binds the
 * title views and makes the toolbar the action bar. initImmersionBar and initGloadingHolder use
 * the toolbar and content frame bound there, so they depend on setRootLayout having run first;
 * otherwise the lateinit fields throw.
 */
package com.pelvatro.base.coroutine

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.view.gloading.getGloadingHolder
import com.pelvatro.network.R

/**
 * 功能:带有标题的协程基类Activity
 */
abstract class CoroutineBaseTitleActivity<T> : CoroutineBaseActivity<T>() {

    abstract fun bindTitle(): CharSequence?

    open fun bindTitleLayout(): Int {
        return R.layout.common_title
    }

    lateinit var mFlTitleContent: FrameLayout
    lateinit var mTlTitleToolbar: Toolbar
    lateinit var mTvTitle: TextView
    lateinit var mLlTitleLeft: LinearLayout
    lateinit var mFlTitleBack: FrameLayout
    lateinit var mViewTitleBack: View
    lateinit var mLlTitleRight: LinearLayout
    override fun setRootLayout(layoutId: Int) {
        // The parent gets the title layout, not layoutId, so R.id.mFlTitleContent exists before
        // the requested layout is inflated into it.
        super.setRootLayout(bindTitleLayout())
        layoutInflater.inflate(layoutId, findViewById<ViewGroup>(R.id.mFlTitleContent))

        mFlTitleContent = findViewById(R.id.mFlTitleContent)
        mTlTitleToolbar = findViewById(R.id.mTlTitleToolbar)
        mTvTitle = findViewById(R.id.mTvTitle)
        mLlTitleLeft = findViewById(R.id.mLlTitleLeft)
        mFlTitleBack = findViewById(R.id.mFlTitleBack)
        // The back area calls onBackPressed, so it behaves like the system back action.
        mFlTitleBack.setOnClickListener { onBackPressed() }
        mViewTitleBack = findViewById(R.id.mViewTitleBack)
        mLlTitleRight = findViewById(R.id.mLlTitleRight)

        // A null title leaves the title text empty.
        mTvTitle.text = bindTitle()
        setSupportActionBar(mTlTitleToolbar)
        //隐藏ToolBar默认的标题和Home图标
        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setDisplayShowHomeEnabled(false)
        }
    }

    override fun initImmersionBar() {
        with(ImmersionBar.with(this)) {
            titleBar(mTlTitleToolbar)
            transparentStatusBar()//透明状态栏
            statusBarDarkFont(true)//黑色字体
            keyboardEnable(true)//解决布局和软键盘重叠问题
            navigationBarEnable(false)//不需要适配导航栏
        }.init()
    }

    override fun initGloadingHolder() {
        // The loading holder is built on the content frame rather than on the whole root.
        gloadingHolder = getGloadingHolder(mFlTitleContent)
    }
}
