/*
 * Shows a full-screen splash layout and initializes App with the application context in onCreate.
 * From initView it launches a coroutine that pauses unless MainActivity.hasStart is already set,
 * then calls MainActivity.start(). Any error in that block finishes the activity. Loading, extras
 * and clicks are all no-ops here.
 */
package com.melbelia.inquiry.doctor.business

import android.os.Bundle
import android.view.View
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.app.App
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.pelvatro.base.coroutine.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SplashActivity : CoroutineBaseActivity<Unit>() {

    private val REQUEST_STATE_CODE = 1020

    private val COVER_REQUEST_CODE = 2020

    override fun bindLayout(): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.init(applicationContext)
    }

    override fun initView(savedInstanceState: Bundle?) {
        launch(block = {
            // Wait on the splash screen only when the main screen has not been started yet
            if (!MainActivity.hasStart) {
                // 3000 ms, that is three seconds, before moving on.
                delay(3000)
            }
            MainActivity.start()
        }, onError = {
            finish()
        })
    }

    override fun initData(extras: Bundle?) {
    }

    override fun initImmersionBar() {
        // Hides the system bars so the splash layout fills the whole screen.
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .navigationBarEnable(false)
            .init()
    }

    override fun onDebouchingClick(view: View) {
    }

    /**
     * An empty block, so this screen fetches no data; the Unit type parameter matches that empty
     * result.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit
        = {}
}
