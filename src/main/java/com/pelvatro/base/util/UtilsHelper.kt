/*
 * Sets up the utility library at startup and reports or clears the app's cache. The cache helpers
 * measure the internal and external cache directories separately and add the two sizes. cleanCache
 * compares that total before and after cleaning.
 */
package com.pelvatro.base.util

import android.view.Gravity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.pelvatro.base.application
import com.pelvatro.base.network.rxhttp.converter.GsonUtil

/**
 * 工具类配置初始化
 *
 */
object UtilsHelper {
    /**
     * Utils.init runs first, giving the library the application it needs before the toast and Gson
     * settings are applied. After this, toasts appear centred on screen by default.
     */
    fun init() {
        Utils.init(application)
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        // 注册Gson
        GsonUtils.setGsonDelegate(GsonUtil.buildGson())
    }

    /**
     * 获取versionName
     *
     * @return versionName（版本号）
     */
    fun getVersionName(): String {
        return AppUtils.getAppVersionName()
    }

    /**
     * 获取内部缓存路径
     *
     */
    fun getCacheDirPath() = PathUtils.getInternalAppCachePath()

    /**
     * 外部缓存路径
     *
     */
    fun getExternalCacheDirPath() = PathUtils.getExternalAppCachePath()

    /**
     * 内部缓存大小
     *
     */
    fun getCacheDirLength() = FileUtils.getLength(getCacheDirPath())

    /**
     * 外部缓存大小
     *
     */
    fun getExternalCacheDirLength() = FileUtils.getLength(getExternalCacheDirPath())

    /**
     * 总缓存大小
     *
     */
    fun getCacheTotalLength() = getCacheDirLength() + getExternalCacheDirLength()

    /**
     * 总缓存大小字符串
     *
     */
    fun getCacheSize(): String {
        // Formats the raw byte total as a readable size string, choosing a unit that fits the
        // value.
        return ConvertUtils.byte2FitMemorySize(getCacheTotalLength())
    }

    /**
     * 清除缓存, 返回清除的大小字符串
     *
     */
    fun cleanCache(): String {
        // The size is measured before cleaning so the difference can be reported. For example, 10
        // MB before and 2 MB left afterwards returns the formatted 8 MB, and files that could not
        // be removed are not counted.
        val totalLength = getCacheTotalLength()
        CleanUtils.cleanInternalCache()
        CleanUtils.cleanExternalCache()
        return ConvertUtils.byte2FitMemorySize(totalLength - getCacheTotalLength())
    }
}
