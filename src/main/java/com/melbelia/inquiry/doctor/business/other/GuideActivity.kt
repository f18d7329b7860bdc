/*
 * Shows the app's first-run guide. On start it requests camera, audio, storage and location
 * permissions. On a first install it shows a protocol popup over a three-page image pager;
 * otherwise it opens the splash screen and finishes. Clicking the pager's last page clears the
 * first-install flag, so later launches skip the guide. Permission results only produce a log line
 * or a toast and do not change which screen is shown.
 */
package com.melbelia.inquiry.doctor.business.other

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.business.SplashActivity
import com.melbelia.inquiry.doctor.util.MMKVHelper
import com.melbelia.inquiry.doctor.view.ppw.ProtocolPopupView
import com.pelvatro.base.coroutine.CoroutineBaseActivity
import com.lxj.xpopup.XPopup
import com.zhpan.bannerview.BannerViewPager
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

class GuideActivity : CoroutineBaseActivity<Any>() {
    override fun bindLayout() = R.layout.activity_guide

    /**
     * Assigned only in setupViewPager, so it stays null when the guide is skipped.
     */
    var mViewPager: BannerViewPager<Int, BannerViewHolder>? = null

    override fun initData(extras: Bundle?) {
        showPermissions()
    }

    /**
     * Links the request in showPermissions to the check in onRequestPermissionsResult, so both
     * must use this same value.
     */
    private val REQUEST_STATE_CODE = 1020
    override fun initView(savedInstanceState: Bundle?) {


        // The popup ignores back presses and outside touches, so only the popup's own handling can
        // close it; the pager is built behind it.
        if (MMKVHelper.isFirstInstance) {
            val view = ProtocolPopupView(this)
            XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(view).show()

            setupViewPager()
        } else {
            // Returning users go straight to the splash screen, and finishing removes the guide
            // from the back stack.
            ActivityUtils.startActivity(SplashActivity::class.java)
            finish()
        }

    }

    private fun setupViewPager() {
        mViewPager = findViewById(R.id.bannerView)
        // Auto-play and looping are both off, so the user pages by hand and cannot wrap from the
        // last page back to the first.
        mViewPager!!.apply {
            setAutoPlay(false)
            setScrollDuration(800)
            setIndicatorVisibility(View.GONE)
                .setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
            setInterval(2000)
            setAdapter(BannerAdapter())
            setCanLoop(false)
            // Clicking the last guide page leaves the guide
            setOnPageClickListener {
                // Index 2 is the third drawable from getList, the last page, so changing the
                // number of pages means changing this index too.
                if (it == 2) {
                    MMKVHelper.isFirstInstance = false
                    ActivityUtils.startActivity(SplashActivity::class.java)
                    finish()
                }
            }
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                }
            })
            create(getList())
        }
    }

    /**
     * Guide images in display order; the three entries give page indices 0 to 2.
     */
    fun getList(): List<Int> {
        return ArrayList<Int>().apply {
            add(R.drawable.guide1)
            add(R.drawable.guide2)
            add(R.drawable.guide3)
        }
    }

    /**
     * If any one of the five permissions is missing, all five are requested together; if all are
     * granted, nothing is asked.
     */
    private fun showPermissions() {
        if (
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                REQUEST_STATE_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STATE_CODE) {
            // Success is judged only from grantResults[0], the CAMERA result, because camera is
            // first in the requested array; an empty array counts as failure.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //申请成功
                Timber.e("" + MMKVHelper.isFirstInstance)
            } else {
                showShortToast("获取相关权限失败，请手动开启方可使用相应的功能");
                Timber.e("" + MMKVHelper.isFirstInstance)
            }
        }
    }

    /**
     * The await block is empty and returns at once, so this screen starts no async work.
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Any = {}

    override fun onDebouchingClick(view: View) {

    }

}
