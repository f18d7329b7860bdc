@file:JvmName("MMKVKt")

package com.pelvatro.base.util

import com.tencent.mmkv.MMKV

/** The app's key-value store (opened on first use, after [MMKVHelper.init]). */
val mmkv: MMKV by lazy { MMKV.defaultMMKV() }
