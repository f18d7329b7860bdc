/*
 * Initializes MMKV storage in an mmkv folder inside the app's internal data directory.
 */
package com.pelvatro.base.util

import com.blankj.utilcode.util.PathUtils
import com.tencent.mmkv.MMKV

/**
 * [MMKV] 封装
 *
 */
object MMKVHelper {

    private val rootDirPath = PathUtils.getInternalAppDataPath() + "/mmkv"

    fun init() {
        MMKV.initialize(rootDirPath)
    }
}
