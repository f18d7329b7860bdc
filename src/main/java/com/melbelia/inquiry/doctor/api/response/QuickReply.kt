/*
 * Quick reply entry, parcelable so that it can be passed between screens, with a numeric category
 * code.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class QuickReply(
    //内容
    @SerializedName("content")
    val content: String = "",
    //id
    @SerializedName("id")
    val id: String = "",
    //类型
    @SerializedName("type")
    val type: Int = 0,
    override var itemType: Int = 0
) : Parcelable, MultiItemEntity {
    enum class Type(val intValue: Int) {
        COMMON_REPLY(1),    //常用回复
        DIAGNOSIS_PROBLEMS(2),  //诊断问题
        CONDITIONING_ADVICE(3);  //调理建议


        companion object {
            /**
             * Checks the constants in order and returns the first with a matching intValue. Any
             * unknown code, such as 0 or 7, falls back to COMMON_REPLY.
             */
            fun find(value: Int): Type {
                values().forEach {
                    if (it.intValue == value) return it

                }
                return COMMON_REPLY
            }
        }
    }
}
