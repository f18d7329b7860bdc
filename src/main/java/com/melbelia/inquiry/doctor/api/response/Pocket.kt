/*
 * Holds one saved pocket entry: a doctor's drug list plus its own sku, quantity and unit fields,
 * parsed by Gson through the SerializedName keys. Its methods turn doctorPocketList into request
 * payloads for several flows: a joined "name*num" prescription string, goods entries holding only
 * a sku id and a quantity, or the same Drug objects tagged with a DrugsAdapter item type. The
 * class also implements Parcelable, so writeToParcel and the private Parcel constructor must read
 * and write the fields in the same order.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.melbelia.inquiry.doctor.api.request.FinishConsultOrder
import com.melbelia.inquiry.doctor.api.request.FreeClinicReply
import com.melbelia.inquiry.doctor.api.request.PushProduct
import com.melbelia.inquiry.doctor.api.request.QuickMedicineListAdd
import com.melbelia.inquiry.doctor.business.DrugsAdapter
import com.google.gson.annotations.SerializedName
import com.pelvatro.base.text.getSpliceTon

data class Pocket(
    @SerializedName("itemId") var itemId: String = "",
    @SerializedName("id") var id: Long = 0,
    @SerializedName("goodsSkuId") var goodsSkuId: String = "",
    @SerializedName("num") var num: Int = 0,
    @SerializedName("count") val count: Int = 0,
    @SerializedName("unit") var unit: String = "",
    @SerializedName("doctorPocketList") val doctorPocketList: List<Drug>? = emptyList()
) : Parcelable {
    /**
     * Leaves out itemId and id, so two instances that differ only in those print the same.
     */
    override fun toString(): String {
        return "Pocket(goodsSkuId='$goodsSkuId', num=$num, count=$count, unit='$unit', doctorPocketList=$doctorPocketList)"
    }

    /**
     * Maps each drug to "name*num"; a missing goodsSku or goods gives an empty name, so a drug
     * with num 2 becomes "*2". A null list returns "".
     */
    fun getQuickDrugOrderDetailsPrescription(): String {
        return doctorPocketList?.map {
            "${it.goodsSku?.goods?.name ?: ""}*${it.num}"
        }?.getSpliceTon()?:""
    }

    fun getFreeClinicReplyPrescription(): String {
        return doctorPocketList?.map {
            "${it.goodsSku?.goods?.name ?: ""}*${it.num}"
        }?.getSpliceTon()?:""
    }

    fun getEndConsultationPrescription(): String {
        return doctorPocketList?.map {
            "${it.goodsSku?.goods?.name ?: ""}*${it.num}"
        }?.getSpliceTon()?:""
    }

    /**
     * A drug whose goodsSku or id is null keeps the GoodsSku's default id and still carries its
     * num.
     */
    fun getFreeClinicReplyGoodsList(): List<FreeClinicReply.Goods>? {
        return doctorPocketList?.map {
            FreeClinicReply.Goods(
                FreeClinicReply.Goods.GoodsSku().apply {
                    it.goodsSku?.id?.let { id = it }
                },
                it.num
            )
        }
    }

    /**
     * apply changes the Drug instances held in doctorPocketList and returns those same objects.
     * Calling another tagging method later overwrites itemType for every holder of the list.
     */
    fun getFreeClinicReplyDrugList(): List<Drug>? {
        return doctorPocketList?.map {
            it.apply {
                itemType = DrugsAdapter.ItemType.REPLY.intValue
            }
        }
    }

    fun getEndConsultationDrugList(): List<Drug>? {
        return doctorPocketList?.map {
            it.apply {
                itemType = DrugsAdapter.ItemType.END_CONSULTATION.intValue
            }
        }
    }

    fun getPushProductDrugList(): List<Drug>? {
        return doctorPocketList?.map {
            it.apply {
                itemType = DrugsAdapter.ItemType.PUSH_PRODUCT.intValue
            }
        }
    }

    /**
     * Same mapping as getFreeClinicReplyGoodsList, but builds PushProduct request types.
     */
    fun getPushProductGoodsList(): List<PushProduct.Goods>? {
        return doctorPocketList?.map {
            PushProduct.Goods(
                PushProduct.Goods.GoodsSku().apply {
                    it.goodsSku?.id?.let { id = it }
                },
                it.num
            )
        }
    }

    fun getFinishConsultOrderGoodsList(): List<FinishConsultOrder.Goods>? {
        return doctorPocketList?.map {
            FinishConsultOrder.Goods(
                FinishConsultOrder.Goods.GoodsSku().apply {
                    it.goodsSku?.id?.let { id = it }
                },
                it.num
            )
        }
    }

    /**
     * The outer it is still the Drug inside the nested apply, so num and the sku id both come from
     * it.
     */
    fun getQuickMedicineListAddQuickMedicineItems(): List<QuickMedicineListAdd.QuickMedicineItem>? {
        return doctorPocketList?.map {
            QuickMedicineListAdd.QuickMedicineItem().apply {
                num = it.num
                goodsSku = QuickMedicineListAdd.QuickMedicineItem.GoodsSku().apply {
                    it.goodsSku?.id?.let { id = it }
                }
            }
        }
    }

    /**
     * The reads follow writeToParcel exactly: three strings, a long and ints in field order, then
     * the list flag. The !! calls throw if a null string was written.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.let {
            // A leading flag marks whether the list was written at all
            if (it.readInt() != 0) mutableListOf<Drug>().apply {
                // readInt is evaluated once to build the range, so it reads the list size before
                // any Drug is read.
                for (i in 0 until it.readInt()) {
                    add(Drug.CREATOR.createFromParcel(it))
                }
            }.toList() else null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(itemId)
        parcel.writeLong(id)
        parcel.writeString(goodsSkuId)
        parcel.writeInt(num)
        parcel.writeInt(count)
        parcel.writeString(unit)
        // Writes flag 1, then the size, then each Drug. A null list writes only flag 0, so null
        // and empty lists survive the round trip as different values.
        if (null != doctorPocketList) {
            parcel.writeInt(1)
            parcel.writeInt(doctorPocketList.size)
            for (i in doctorPocketList) {
                i.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    /**
     * Parcels its single id as one long.
     */
    data class goodsSku(@SerializedName("id") val id: Long = 0) : Parcelable {
        private constructor(parcel: Parcel) : this(parcel.readLong())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
        }

        override fun describeContents() = 0

        /**
         * JvmField exposes CREATOR as the static field that Android's Parcelable lookup needs.
         */
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<goodsSku> {
                override fun createFromParcel(parcel: Parcel) = goodsSku(parcel)

                override fun newArray(size: Int) = arrayOfNulls<goodsSku>(size)
            }
        }
    }

    /**
     * Pocket(parcel) calls the private Parcel constructor above, which is only reachable through
     * this creator.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Pocket> {
            override fun createFromParcel(parcel: Parcel) = Pocket(parcel)

            override fun newArray(size: Int) = arrayOfNulls<Pocket>(size)
        }
    }
}
