/*
 * Models a review record read by Gson, with the reviewer, clinic, reviewed goods and the order
 * line they were bought on, and an item type for a multi-item adapter. drugList merges the order
 * line's price, count and SKU into the goods and tags the result as an evaluations row of
 * DrugsAdapter. The nested order-line class is Parcelable and must write and read its three fields
 * in the same order.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.google.gson.annotations.SerializedName

/**
 * 评价
 */
data class Evaluation(
        @SerializedName("appUser") val appUser: User? = null,

        @SerializedName("clinics") val clinics: Clinic? = null,

        @SerializedName("commentTime") val commentTime: String = "",

        @SerializedName("content") val content: String = "",

        @SerializedName("goods") val goods: Drug? = null,

        @SerializedName("shopOrderGoods") val shopOrderGoods: ShopOrderGoods? = null,

        @SerializedName("id") val id: String = "",

        @SerializedName("images") var images: String = "",

        @SerializedName("orderSn") val orderSn: String = "",

        @SerializedName("isEnabled") val isEnabled: Boolean = false,

        override var itemType: Int = 0
) : MultiItemEntity {

    /**
     * The evaluated goods as a single-item list; price, count and SKU come from the order line when present.
     */
    val drugList: List<Drug>
        get() {
            // Uses an empty Drug when goods is null; otherwise it changes the goods instance
            // itself, so every call rewrites those fields on the shared object.
            val drug = goods ?: Drug()
            // With an order line of price 12.5 and num 2, the returned drug shows 12.5 and 2,
            // whatever the goods held.
            shopOrderGoods?.let {
                drug.price = it.price
                drug.num = it.num
                drug.skuInfo = it.skuInfo
            }
            // The list always holds exactly one drug; map only sets its itemType.
            return listOf(drug).map {
                it.itemType = DrugsAdapter.ItemType.EVALUATIONS.intValue
                it
            }
        }

    data class ShopOrderGoods(
            @SerializedName("price")
            val price: Double = 0.0,

            @SerializedName("num")
            val num: Int = 0,

            @SerializedName("skuInfo")
            val skuInfo: String = "") : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * Keeps the order double, int, string that createFromParcel reads back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeDouble(price)
                writeInt(num)
                writeString(skuInfo)
            }
        }

        companion object {
            /**
             * Makes CREATOR a static field, which is where Android looks for a Parcelable's
             * creator.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<ShopOrderGoods> {
                // The !! throws if the parcel yields a null string for skuInfo.
                override fun createFromParcel(source: Parcel) = ShopOrderGoods(source.readDouble(), source.readInt(), source.readString()!!)

                override fun newArray(size: Int): Array<ShopOrderGoods?> = arrayOfNulls(size)
            }
        }
    }
}
