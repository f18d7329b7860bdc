/*
 * Lets a doctor create a course, or edit one when an id is passed in, by filling in title, price,
 * category, cover, synopsis, introduction text and up to three pictures. It then uploads any
 * locally picked images through QiniuHelper and hands the course to CourseCatalogActivity.
 * initData reads the optional id, and getAwaitBlock loads the category list and, for an existing
 * course, fills every field from the server. Picker results arrive in onActivityResult, the
 * category arrives over LiveEventBus, and onDebouchingClick validates the form and submits it. A
 * server image URL is reused unless a new local image replaces it.
 */
package com.melbelia.inquiry.doctor.business.course

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.melbelia.inquiry.doctor.R
import com.melbelia.inquiry.doctor.api.ApiHelper
import com.melbelia.inquiry.doctor.api.DoctorCourseApi
import com.melbelia.inquiry.doctor.api.response.Course
import com.melbelia.inquiry.doctor.util.generateNextTextView
import com.melbelia.inquiry.doctor.view.ppw.CourseTypePopupView
import com.melbelia.inquiry.doctor.view.ppw.PopupViewHelper
import com.pelvatro.base.applyDebouchingClickListener
import com.pelvatro.base.coroutine.CoroutineBaseTitleActivity
import com.pelvatro.base.coroutine.launchDialogLoading
import com.pelvatro.base.text.getSpliceSemicolon
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.util.QiniuHelper
import com.pelvatro.base.util.getLocalPath
import com.pelvatro.base.util.nineGridList
import com.pelvatro.base.util.getPictureSelectorResult
import com.pelvatro.base.util.imageLoader
import com.pelvatro.base.view.ninegrid.NineGrid
import com.pelvatro.base.view.ninegrid.nineGrid
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_start_course.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

class StartCourseActivity : CoroutineBaseTitleActivity<Unit>() {

    companion object {
        private const val ID = "id"
        private const val COVER_REQUEST_CODE = 3425
        private const val INTRODUCTION_REQUEST_CODE = 3875
        /**
         * Opens the screen in edit mode, because initData reads this id back and getAwaitBlock
         * loads the course when it is nonzero.
         */
        fun start(id: Long) {
            val bundle = Bundle()
            bundle.putLong(ID, id)
            ActivityUtils.startActivity(bundle, StartCourseActivity::class.java)
        }

        /**
         * Opens the screen with no bundle, so courseId stays 0 and only the category list is
         * loaded.
         */
        fun start() {
            ActivityUtils.startActivity(StartCourseActivity::class.java)
        }
    }

    /**
     * Cover picked on the device; at submit it is uploaded only when coverURl has been cleared.
     */
    private var coverLocalMedia: LocalMedia? = null
    /**
     * Local introduction pictures. Each picker result replaces the whole list, and the grid's
     * remove click shrinks it.
     */
    private var introductionMediaList: List<LocalMedia>? = null
    private var createCourseJob: Job? = null
    private lateinit var mTvCreateCourse: TextView
    private val REQUEST_STATE_CODE = 1020
    var doctorCourse = Course()
    var courseId = 0L
    /**
     * Cover URL of a course loaded from the server; the empty string means there is no server
     * cover, and picking a new local cover resets it to empty.
     */
    var coverURl: String? = ""
    /**
     * Pictures already stored for an existing course; they satisfy the picture requirement at
     * submit even when nothing new is picked.
     */
    var introductionUrlList: MutableList<NineGrid> = mutableListOf()
    /**
     * Assigned in getAwaitBlock; tapping tvType before that assignment would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var courseTypeList: List<Course.Category>
    override fun bindLayout(): Int {
        return R.layout.activity_start_course
    }

    override fun bindTitle(): CharSequence {
        return "课程详情"
    }

    /**
     * With no bundle, or no id key in it, courseId keeps or gets 0, which means create mode.
     */
    override fun initData(bundle: Bundle?) {
        bundle?.let {
            courseId = bundle.getLong(ID)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // This text view in the title bar acts as the submit button; its clicks are handled in
        // onDebouchingClick.
        mTvCreateCourse = generateNextTextView
        mLlTitleRight.addView(mTvCreateCourse)

        setBackgroundColor(R.color._ffffff)

        mNgvStartCourseIntroductionPictures.run {
            setReleaseMode(true)
            // The add slot opens the photo picker with the current local picks preselected, capped
            // at 3.
            setReleaseClick { _, _, _ ->
                PopupViewHelper.showPhotoSelectionPopupView(
                    this@StartCourseActivity,
                    requestCode = INTRODUCTION_REQUEST_CODE,
                    selectionMedia = introductionMediaList,
                    maxSelectNum = 3
                )
            }
            render(mutableListOf())//传入列表数据，构建样式
            // Copies the list to a mutable one, drops the item at index i and refreshes the
            // counter, for example 3 picks minus one gives "2/3".
            setRemoveClick { _, _, i ->
                introductionMediaList = introductionMediaList?.toMutableList()?.apply {
                    removeAt(i)
                }
                mTvIntroductionSize.text = "${introductionMediaList?.size}/3"
            }
        }

        etTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int, before: Int, count: Int
            ) {
                // Shows the current length against 20, for example 5 characters gives "5/20"; the
                // limit itself is not enforced here.
                tvTitleSize.text = "${s?.length}/${20}"
            }
        })

        etSimpleIntroduction.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int, before: Int, count: Int
            ) {
                // Counter against 200, for example 42 characters gives "42/200".
                tvSimpleIntroductionSize.text = "${s?.length}/${200}"
            }
        })

        etIntroduction.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int, before: Int, count: Int
            ) {
                // Counter for the long introduction, also against 200.
                tvIntroductionSize.text = "${s?.length}/${200}"
            }
        })

        // All three views go through the debounced handler, onDebouchingClick.
        applyDebouchingClickListener(debouchingClick, tvType, mTvCreateCourse, mNgvStartCourseCover)
    }

    /**
     * Returns true only when both camera and write-storage permissions are granted. Otherwise it
     * requests both under REQUEST_STATE_CODE and returns false, and the answer arrives later
     * through the activity's permission callback.
     */
    fun showPermissions(): Boolean {
        val REQUEST_EXTERNAL_STORAGE = arrayOf<String>(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //申请相机和存储权限
            ActivityCompat.requestPermissions(
                this,
                REQUEST_EXTERNAL_STORAGE,
                REQUEST_STATE_CODE
            )
            return false
        } else {
            return true
        }
    }

    override fun initEventBus() {
        // Receives a Category posted on the "2025" key while this activity is active, stores it on
        // the course and shows its name; the submit check reads this stored category.
        LiveEventBus.get("2025", Course.Category::class.java).observe(this, Observer {
            doctorCourse.category = it
            tvType.text = doctorCourse.category!!.name
        })
    }

    /**
     * Submit runs its checks in order, and the first failing check shows a toast and returns
     * before anything is uploaded.
     */
    override fun onDebouchingClick(view: View) {
        if (view == mTvCreateCourse) {
            createCourseJob?.cancel()
            // The check runs before trimming, so a title made only of spaces passes it and is
            // stored as an empty string.
            if (etTitle.text.toString().isEmpty()) {
                showShortToast("请输入跟师传承标题")
                return
            }
            doctorCourse.title = etTitle.text.toString().trim()
            if (etPrice.text.toString().isEmpty()) {
                showShortToast("请输入跟师传承价格")
                return
            }
            // Parses the trimmed text, for example "12.5" gives 12.5, while "abc" gives null and
            // stops with a toast.
            val price = etPrice.text.toString().trim().toDoubleOrNull()
            if (price == null) {
                showShortToast("请输入跟师传承价格")
                return
            }
            doctorCourse.price = price
            // A category must come either from the event bus or from the loaded course detail.
            if (doctorCourse.category?.name == "" || doctorCourse.category?.name == null) {
                showShortToast("请选择跟师传类型")
                return
            }
            // A cover is satisfied either by a new local pick or by a nonempty server URL.
            if (coverLocalMedia == null && coverURl == "") {
                showShortToast("请上传诊课程封面")
                return
            }
            doctorCourse.synopsis = etSimpleIntroduction.text.toString().trim()
            // Unlike the title, the synopsis is checked after trimming.
            if (doctorCourse.synopsis.isNullOrEmpty()) {
                showShortToast("请输入跟师传承简介")
                return
            }
            if (etIntroduction.text.toString().isEmpty()) {
                showShortToast("请输入跟师传承介绍")
                return
            }
            doctorCourse.introduction = etIntroduction.text.toString().trim()
            // Either new local pictures or pictures already on the server satisfy this check.
            if (introductionMediaList.isNullOrEmpty() && introductionUrlList.isNullOrEmpty()) {
                showShortToast("请上传课程介绍图片")
                return
            }

            // The upload token is fetched first because every upload below needs both its prefix
            // and its token.
            launchDialogLoading(
                this,
                block = {
                    //获取上传信息
                    val token = ApiHelper.getUploadToken().await()
                    //上传封面图片
                    if (coverURl != "") {
                        // A server cover is kept as it is, with no upload.
                        doctorCourse.coverImage = coverURl ?: ""
                    } else {
                        // The single cover upload is awaited at once, and its result is stored
                        // only when it is non-null.
                        coverLocalMedia?.let {
                            async {
                                QiniuHelper.upload(
                                    path = it.getLocalPath(),
                                    prefix = token.prefix,
                                    token = token.token,
                                    width = it.width,
                                    height = it.height
                                )
                            }
                        }?.await()?.let {
                            doctorCourse.coverImage = it
                        }
                    }

                    //上传介绍图片
                    introductionMediaList?.map { pictureSelectorResult ->
                        async {
                            // Each picture gets its own async upload, so the uploads run
                            // concurrently. The awaits that follow run in list order, so the
                            // joined result keeps the selection order.
                            QiniuHelper.upload(
                                path = pictureSelectorResult.getLocalPath(),
                                prefix = token.prefix,
                                token = token.token,
                                width = pictureSelectorResult.width,
                                height = pictureSelectorResult.height
                            )
                        }
                    }?.map {
                        it.await()
                    }?.getSpliceSemicolon()?.let {
                        // The uploaded URLs are combined by getSpliceSemicolon, and getAwaitBlock
                        // reads this field back through splitSemicolon.
                        doctorCourse.introductoryImage = it
                    } ?: run {
                        // Runs when there are no local pictures, as when editing with only server
                        // pictures, so introductoryImage keeps its loaded value; it then navigates
                        // exactly as the normal path does.
                        CourseCatalogActivity.start(doctorCourse)
                        finish()
                        return@launchDialogLoading
                    }
                    CourseCatalogActivity.start(doctorCourse)
                    finish()
                }
            )
        } else if (view == tvType) {
            // Shows the category popup with a copy of the loaded list; the chosen category comes
            // back through the "2025" event.
            PopupViewHelper.show(
                this,
                CourseTypePopupView(this, courseTypeList.toMutableList())
            )
        } else if (view == mNgvStartCourseCover) {
            // Cover picker with the current local cover preselected and at most one selection.
            PopupViewHelper.showPhotoSelectionPopupView(
                this@StartCourseActivity,
                requestCode = COVER_REQUEST_CODE,
                selectionMedia = listOfNotNull(coverLocalMedia),
                maxSelectNum = 1
            )
        }
    }

    /**
     * Loads categories first, then the course detail when editing, and fills every input from it.
     * The price is written through a string template, so 20.0 shows as "20.0".
     */
    override fun getAwaitBlock(): suspend CoroutineScope.() -> Unit = {
        courseTypeList = DoctorCourseApi.getCourseTypeList().await()
        if (courseId != 0L) {
            doctorCourse = DoctorCourseApi.getCourseDetail(courseId).await()
            etTitle.setText(Editable.Factory.getInstance().newEditable(doctorCourse.title))
            etPrice.setText(Editable.Factory.getInstance().newEditable("${doctorCourse.price}"))
            tvType.text = doctorCourse.category?.name
            // Keeping the server cover URL means submit reuses it unless a new cover is picked.
            coverURl = doctorCourse.coverImage
            imageLoader.with {
                url = coverURl
            }.into(mNgvStartCourseCover)
            etSimpleIntroduction.setText(
                Editable.Factory.getInstance().newEditable(doctorCourse.synopsis)
            )
            etIntroduction.setText(Editable.Factory.getInstance().newEditable(doctorCourse.introduction))
            val introductorStr = doctorCourse.introductoryImage.splitSemicolon
            // Each semicolon-separated server URL becomes one NineGrid item for the picture grid.
            introductionUrlList = introductorStr.map { it.nineGrid }.toMutableList()
            mNgvStartCourseIntroductionPictures.run {
                setReleaseMode(false)//编辑或展示模式
                render(introductionUrlList.toMutableList())//传入列表数据，构建样式
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the previous selection untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            COVER_REQUEST_CODE -> {
                //单张选择
                getPictureSelectorResult(data).getOrNull(0)?.let {
                    coverLocalMedia = it
                    imageLoader.with {
                        url = it.getLocalPath()
                    }.into(mNgvStartCourseCover)
                }

                // A non-empty result clears coverURl, so submit uploads the local cover, and the
                // counter is set to "1/1".
                getPictureSelectorResult(data).takeIf { !it.isNullOrEmpty() }?.run {
                    coverURl = ""
                    mTvCoverSize.text = "1/1"
                }
            }
            INTRODUCTION_REQUEST_CODE -> {
                // The new pick replaces the previous local list, for example choosing 2 pictures
                // shows "2/3", and the grid is re-rendered from these local picks alone.
                introductionMediaList = getPictureSelectorResult(data)
                mTvIntroductionSize.text = "${introductionMediaList?.size}/3"
                mNgvStartCourseIntroductionPictures.run {
                    // 封装图片数据
                    val preList = introductionMediaList?.nineGridList?.toMutableList() ?: mutableListOf()
                    render(preList)
                }
            }
        }

    }
}
