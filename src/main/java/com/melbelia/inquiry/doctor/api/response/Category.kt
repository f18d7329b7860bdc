/*
 * Models one node of a category tree read from JSON, where each key maps to a field and `children`
 * nests further `Category` nodes. `isHeader` and `drugsFlagType` are `@Transient`, so they are set
 * in code rather than read from JSON. Through `SectionEntity`, `isHeader` marks which rows a
 * sectioned list shows as headers. The nested enums turn integer codes into values and fall back
 * to a default for any unknown code.
 */
package com.melbelia.inquiry.doctor.api.response

import com.chad.library.adapter.base.entity.SectionEntity
import com.melbelia.inquiry.doctor.business.DrugsFragment
import com.google.gson.annotations.SerializedName
import kotlin.jvm.Transient

/**
分类的数据模型
 */
data class Category(
    @SerializedName("description")
    val description: String = "",
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("id")
    val id: String = "",
    @SerializedName("image")
    val image: String = "",
    @SerializedName("level")
    val level: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("sort")
    val sort: Int = 0,
    @SerializedName("children")
    val children: List<Category> = emptyList(),
    @Transient
    override var isHeader: Boolean = false,
    @Transient
    var drugsFlagType: DrugsFragment.Type? = null
) :SectionEntity{
    /**
     * 商品分类的类型
     */
    enum class Type(val intValue: Int) {
        /**
         * 在线商城
         */
        ONLINE_SHOPPING_MALL(1),

        /**
         * 中药商城
         */
        CHINESE_MEDICINE_MALL(1),

        /**
         * 制剂药房
         */
        PREPARATION_PHARMACY(2);

        companion object {
            /**
             * Both mall types carry 1, and `firstOrNull` takes declaration order, so 1 gives
             * `ONLINE_SHOPPING_MALL`. Unmatched codes, such as 7, also give
             * `ONLINE_SHOPPING_MALL`.
             */
            fun toCategoryType(value: Int): Type {
                return values().firstOrNull { it.intValue == value }
                    ?: ONLINE_SHOPPING_MALL
            }
        }
    }

    /**
     * Each level pairs its integer code with a boolean flag: 2 with true, 3 with false.
     */
    enum class Level(val intValue: Int,val bolValue:Boolean) {
        /**
         * 第一级
         */
        FIRST_LEVEL(2,true),

        /**
         * 第二级
         */
        SECOND_LEVEL(3,false);

        companion object {
            /**
             * Unmatched codes such as 0 or 5 fall back to `FIRST_LEVEL`.
             */
            fun toLevel(value: Int): Level {
                return values().firstOrNull { it.intValue == value }
                    ?: FIRST_LEVEL
            }
        }
    }
}
