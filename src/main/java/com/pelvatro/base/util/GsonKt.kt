/*
 * Turns any object into a string-keyed map by round-tripping it through Gson JSON and dropping
 * empty-looking values, and serializes such maps back to JSON.
 */
package com.pelvatro.base.util

import com.blankj.utilcode.util.GsonUtils
import timber.log.Timber

/**
 * 删除 value 为 null、空字符串、0 或空列表的数据
 *
 */
val Any.stringKeyMap: Map<String, Any>
    @Suppress("UNCHECKED_CAST")
    get() {
        return try {
            @Suppress("NULLABLE_TYPE_PARAMETER_AGAINST_NOT_NULL_TYPE_PARAMETER")
            val map = GsonUtils.fromJson<Map<String, Any?>>(
                GsonUtils.toJson(this),
                GsonUtils.getType(
                    Map::class.java,
                    String::class.java,
                    Any::class.java
                )
            )
            // Gson reads JSON numbers into Any as Double, so the 0.0 test drops zeros;
            // {"a":"","b":0,"c":[],"d":"x"} keeps only d.
            map.filterValues {
                it != null && it != "" && it != 0 && it != 0.0 && !(it is List<*> && it.isEmpty())
            } as Map<String, Any>
        } catch (e: Exception) {
            // Any conversion failure is logged and yields an empty map.
            Timber.e(e)
            mapOf()
        }
    }

val Map<String, Any>.toJson: String
    get() = GsonUtils.toJson(this, GsonUtils.getMapType(String::class.java, Any::class.java))
