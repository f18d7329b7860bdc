/*
 * Keeps the signed-in user, live data, a badge count, search history and a first-launch flag in
 * the shared mmkv store as typed properties. User and live are stored as Gson JSON bytes and
 * parsed on each read, so every read returns a new object. accessToken and isCompleteInfo change
 * one field of that object and write the whole user back.
 */
package com.melbelia.inquiry.doctor.util

import com.blankj.utilcode.util.GsonUtils
import com.melbelia.inquiry.doctor.api.response.Live
import com.melbelia.inquiry.doctor.api.response.User
import com.pelvatro.base.util.mmkv
import timber.log.Timber

/**
 * MMKV存储辅助工具类
 *
 * 封装 [mmkv] 对象, 进行类型安全处理, 统一key的命名管理
 */
object MMKVHelper {

    const val USER = "user"
    const val LIVE = "live"
    const val BADGE = "badge"
    const val IS_FIRST_INSTANCE = "isFirstInstance"
    const val HISTORY = "history"
    fun clearAll(){
       // The flag is read before the wipe and written back after it, because reading it afterwards
       // would give the default true.
       val firstInstance = isFirstInstance
        mmkv.clearAll()
        isFirstInstance = firstInstance
    }

    var user: User
        get() {
            val json = mmkv.getBytes(USER, "{}".toByteArray()).toString(Charsets.UTF_8)
            return GsonUtils.fromJson(json, User::class.java)
        }
        set(value) {
            mmkv.putBytes(USER, GsonUtils.toJson(value).toByteArray())
            // The token is also kept under its own key, so the accessToken getter reads it without
            // parsing JSON.
            mmkv.putString("accessToken", value.token)
        }

    var live: Live
        get() {
            val json = mmkv.getBytes(LIVE, "{}".toByteArray()).toString(Charsets.UTF_8)
            return GsonUtils.fromJson(json, Live::class.java)
        }
        set(value) {
            mmkv.putBytes(LIVE, GsonUtils.toJson(value).toByteArray())
        }
    var accessToken: String
        get() = mmkv.getString("accessToken", null) ?: ""
        set(value) {
            // Assigning through user updates both the stored JSON and the separate token key.
            user = user.apply {
                this.token = value
            }
        }
    var isFirstInstance: Boolean
        get() = mmkv.getBoolean(IS_FIRST_INSTANCE, true)
        set(value) {
            Timber.e("123%s",value)
            mmkv.putBoolean(IS_FIRST_INSTANCE, value)
        }
    var isCompleteInfo: Boolean
        get() =
          user.isCompleteInfo
        set(value) {
            var user= user
            user.isCompleteInfo = value
            this. user=user
        }
    var searchHistory: String?
        get() = mmkv.getString(HISTORY, "")
        set(value) {
            mmkv.putString(HISTORY, value)
        }

    var badge: Int
        get() = mmkv.getInt(BADGE, 0)
        set(value) {
            mmkv.putInt(BADGE, value)
        }
}
