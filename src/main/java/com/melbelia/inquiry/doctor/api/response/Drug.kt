/*
 * Holds one drug or goods item decoded from JSON through Gson's SerializedName keys, carries it
 * between Android components as a Parcelable, and exposes itemType so a multi-type adapter can
 * pick a row layout. writeToParcel and CREATOR.createFromParcel are a matched pair: the reader
 * takes values in exactly the order the writer emits them, so any field added, removed or moved
 * must change both. Nested Sku and Spec values go through their own writeToParcel and CREATOR, and
 * each nullable nested value is prefixed with a 1/0 presence flag.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Drug() yields an empty item whose goodsSku is a fresh Sku()
 * rather than null and whose lists are empty; the var fields can be changed after construction.
 */
data class Drug(
    @SerializedName("itemId") var itemId: String = "",
    @SerializedName("id") val id: String = "",
    @SerializedName("num") var num: Int = 0,
    @SerializedName("introduction") val introduction: String = "",
    @SerializedName("minOldPrice") var minOldPrice: Double = 0.0,
    @SerializedName("minPrice") var minPrice: Double = 0.0,
    @SerializedName("price") var price: Double = 0.0,
    @SerializedName("name") val name: String = "",
    @SerializedName("detail") val detail: String = "",
    @SerializedName("skuInfo") var skuInfo: String = "",
    @SerializedName("saleCount") val saleCount: Int = 0,/*销量*/
    @SerializedName("isPrescriptionDrug") val isPrescriptionDrug: Boolean = false,/*true 处方药*/
    @SerializedName("isDrug") val isDrug: Boolean = false,/*true 是药品*/
    @SerializedName("commentCount") val commentCount: Int = 0,
    @SerializedName("thumbnail") val thumbnail: String = "",
    @SerializedName("goodsImages") val goodsImages: String = "",
    @SerializedName("goodsSkuList") val goodsSkuList: List<Sku>? = emptyList(),/*规格*/
    @SerializedName("specList") val specList: List<Spec>? = emptyList(),
    @SerializedName("goodsSku") val goodsSku: Sku? = Sku(),/*当前选择*/
    @SerializedName("stock") val stock: Int = 0,/*库存*/
    override var itemType: Int = 0
) : Parcelable, MultiItemEntity {
    override fun toString(): String {
        return "Drug(id='$id', num=$num, introduction='$introduction', minOldPrice=$minOldPrice, " +
                "minPrice=$minPrice, price=$price, name='$name', detail='$detail', skuInfo='$skuInfo', " +
                "saleCount=$saleCount, isPrescriptionDrug=$isPrescriptionDrug, isDrug=$isDrug, " +
                "commentCount=$commentCount, thumbnail='$thumbnail', goodsImages='$goodsImages', " +
                "goodsSkuList=$goodsSkuList, specList=$specList, goodsSku=$goodsSku, stock=$stock, " +
                "itemType=$itemType)"
    }

    /**
     * Writes fields in a fixed order that createFromParcel mirrors; the String fields have
     * non-null types, so every written string is non-null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemId)
        parcel.writeString(id)
        parcel.writeInt(num)
        parcel.writeString(introduction)
        parcel.writeDouble(minOldPrice)
        parcel.writeDouble(minPrice)
        parcel.writeDouble(price)
        parcel.writeString(name)
        parcel.writeString(detail)
        parcel.writeString(skuInfo)
        parcel.writeInt(saleCount)
        // Booleans travel as Int 1 or 0 and are read back as true for any nonzero value.
        parcel.writeInt(if (isPrescriptionDrug) 1 else 0)
        parcel.writeInt(if (isDrug) 1 else 0)
        parcel.writeInt(commentCount)
        parcel.writeString(thumbnail)
        parcel.writeString(goodsImages)
        // Nullable list layout is presence flag, then size, then each element: two skus give 1, 2,
        // sku, sku; null gives only 0; an empty list gives 1, 0 and comes back as an empty list,
        // not null.
        if (goodsSkuList != null) {
            parcel.writeInt(1)
            val goodsSkuListSize = goodsSkuList.size
            parcel.writeInt(goodsSkuListSize)
            for (index in 0 until goodsSkuListSize) {
                // Each nested item is written with flags 0 and must be read back by Sku.CREATOR at
                // the same position.
                goodsSkuList[index].writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        if (specList != null) {
            parcel.writeInt(1)
            val specListSize = specList.size
            parcel.writeInt(specListSize)
            for (index in 0 until specListSize) {
                specList[index].writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // The selected sku uses the same presence flag but no size.
        if (goodsSku != null) {
            parcel.writeInt(1)
            goodsSku.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(stock)
        // itemType is written last, after stock, so the reader must take it last too.
        parcel.writeInt(itemType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Drug> {
            override fun createFromParcel(parcel: Parcel): Drug {
                // Strings are read as nullable; the !! in the constructor call holds for parcels
                // produced by writeToParcel, since it writes only non-null strings.
                val itemId: String? = parcel.readString()
                val id: String? = parcel.readString()
                val num: Int = parcel.readInt()
                val introduction: String? = parcel.readString()
                val minOldPrice: Double = parcel.readDouble()
                val minPrice: Double = parcel.readDouble()
                val price: Double = parcel.readDouble()
                val name: String? = parcel.readString()
                val detail: String? = parcel.readString()
                val skuInfo: String? = parcel.readString()
                val saleCount: Int = parcel.readInt()
                val isPrescriptionDrug: Boolean = parcel.readInt() != 0
                val isDrug: Boolean = parcel.readInt() != 0
                val commentCount: Int = parcel.readInt()
                val thumbnail: String? = parcel.readString()
                val goodsImages: String? = parcel.readString()

                val goodsSkuList: ArrayList<Sku>? =
                    if (parcel.readInt() != 0) {
                        val listSize: Int = parcel.readInt()
                        // Presizes the list to listSize and reads that many Sku objects in turn,
                        // each consuming exactly what its writeToParcel wrote.
                        ArrayList<Sku>(listSize).apply {
                            repeat(listSize) {
                                add(Sku.CREATOR.createFromParcel(parcel))
                            }
                        }
                    } else null

                val specList: ArrayList<Spec>? =
                    if (parcel.readInt() != 0) {
                        val specListSize: Int = parcel.readInt()
                        ArrayList<Spec>(specListSize).apply {
                            repeat(specListSize) {
                                add(Spec.CREATOR.createFromParcel(parcel))
                            }
                        }
                    } else null

                val goodsSku: Sku? =
                    if (parcel.readInt() != 0) Sku.CREATOR.createFromParcel(parcel) else null

                val stock = parcel.readInt()

                // Kotlin evaluates these arguments left to right, so itemType's readInt runs after
                // stock and matches the writer's last value.
                return Drug(
                    itemId = itemId!!,
                    id = id!!,
                    num = num,
                    introduction = introduction!!,
                    minOldPrice = minOldPrice,
                    minPrice = minPrice,
                    price = price,
                    name = name!!,
                    detail = detail!!,
                    skuInfo = skuInfo!!,
                    saleCount = saleCount,
                    isPrescriptionDrug = isPrescriptionDrug,
                    isDrug = isDrug,
                    commentCount = commentCount,
                    thumbnail = thumbnail!!,
                    goodsImages = goodsImages!!,
                    goodsSkuList = goodsSkuList,
                    specList = specList,
                    goodsSku = goodsSku,
                    stock = stock,
                    itemType = parcel.readInt()
                )
            }

            // Supplies a typed array of nulls of the requested size, as the Creator contract
            // requires.
            override fun newArray(size: Int): Array<Drug?> {
                return arrayOfNulls(size)
            }
        }
    }
}
