package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One sellable specification of a goods item. Drug writes it with writeToParcel and reads it with
 * CREATOR, so both keep the same field order.
 */
data class Sku(
    @SerializedName("id") var id: String = "",
    @SerializedName("goods") val goods: Drug? = null,
    @SerializedName("skuInfo") var skuInfo: String = "",
    @SerializedName("price") val price: Double = 0.0,
    @SerializedName("oldPrice") val oldPrice: Double = 0.0,
    @SerializedName("stock") val stock: Int = 0,
    /** The spec values this SKU stands for, one per spec group. */
    @SerializedName("goodsSpecificationValues") val goodsSpecificationValues: List<Spec.Value>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(if (goods != null) 1 else 0)
        goods?.writeToParcel(parcel, flags)
        parcel.writeString(skuInfo)
        parcel.writeDouble(price)
        parcel.writeDouble(oldPrice)
        parcel.writeInt(stock)
        parcel.writeTypedList(goodsSpecificationValues)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Sku> {
        override fun createFromParcel(parcel: Parcel): Sku = Sku(
            parcel.readString() ?: "",
            if (parcel.readInt() != 0) Drug.CREATOR.createFromParcel(parcel) else null,
            parcel.readString() ?: "",
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.createTypedArrayList(Spec.Value.CREATOR)
        )

        override fun newArray(size: Int): Array<Sku?> = arrayOfNulls(size)
    }
}
