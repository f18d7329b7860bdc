/*
 * Holds one free-clinic service record parsed from JSON by Gson, and passes it between Android
 * components as a Parcelable. The numeric status is matched to the Status enum, which supplies the
 * adapter item type that picks a row layout; unknown codes fall back to 0. writeToParcel and
 * createFromParcel must handle the same fields in the same order, with an int marker before each
 * nullable part saying whether it follows.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melbelia.inquiry.doctor.business.FreeClinicsAdapter
import com.google.gson.annotations.SerializedName

data class FreeClinic(
	@SerializedName("appUser")            val appUser: User? = User(),
	@SerializedName("applyTime")          val applyTime: String = "",
	@SerializedName("description")        val description: String = "",
	@SerializedName("id")                 val id: String = "",
	@SerializedName("image")              val image: String = "",
	@SerializedName("status")             val status: Int = 0,
	@SerializedName("directions")         val directions: String = "",
	@SerializedName("doctorReply")        val doctorReply: String = "",
	@SerializedName("goodsList")          val goodsList: List<Drug>? = emptyList(),
	@SerializedName("medicalAdvice")      val medicalAdvice: String = "",
	@SerializedName("prescription")       val prescription: String = "",
	@Transient override var itemType: Int = 0
) : Parcelable, MultiItemEntity {

	/**
	 * 服务状态
	 */
	enum class Status(val intValue: Int) {
		/**
		 * Each constant overrides freeClinicsAdapterItemType to give the row type for its status
		 * code.
		 */
		PENDING_REPLY(1) {
			override val freeClinicsAdapterItemType: FreeClinicsAdapter.ItemType?
				get() = FreeClinicsAdapter.ItemType.FREE_CLINIC_SERVICE_PENDING_REPLY
		},
		REPLIED(2) {
			override val freeClinicsAdapterItemType: FreeClinicsAdapter.ItemType?
				get() = FreeClinicsAdapter.ItemType.FREE_CLINIC_SERVICE_REPLIED
		},
		/**
		 * COMPLETED shares the replied row type, so statuses 2 and 3 render with the same layout.
		 */
		COMPLETED(3) {
			override val freeClinicsAdapterItemType: FreeClinicsAdapter.ItemType?
				get() = FreeClinicsAdapter.ItemType.FREE_CLINIC_SERVICE_REPLIED
		};

		/**
		 * 与 [FreeClinicsAdapter] 对应的 itemType
		 */
		abstract val freeClinicsAdapterItemType: FreeClinicsAdapter.ItemType?
		companion object {
			// Scans the constants by intValue and returns null for a code that no constant
			// carries, such as 0 or 4.
			fun find(value: Int) = values().find { it.intValue == value }
		}
	}

	/**
	 * For example, status 3 finds COMPLETED and yields the intValue of
	 * FREE_CLINIC_SERVICE_REPLIED, while status 0 finds nothing and yields 0.
	 */
	val freeClinicServiceItemType get() = Status.find(status)?.freeClinicsAdapterItemType?.intValue ?: 0

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * appUser and goodsList are each written as marker 1 followed by their data, or as 0 alone, so
	 * null survives the round trip; the list writes its size before its items.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (appUser != null) {
			parcel.writeInt(1)
			appUser.writeToParcel(parcel, 0)
		} else parcel.writeInt(0)
		parcel.writeString(applyTime)
		parcel.writeString(description)
		parcel.writeString(id)
		parcel.writeString(image)
		parcel.writeInt(status)
		parcel.writeString(directions)
		parcel.writeString(doctorReply)
		if (goodsList != null) {
			parcel.writeInt(1)
			parcel.writeInt(goodsList.size)
			for (g in goodsList) {
				g.writeToParcel(parcel, 0)
			}
		} else parcel.writeInt(0)
		parcel.writeString(medicalAdvice)
		parcel.writeString(prescription)
		// itemType is written even though Gson skips it as a transient field, so a parceled copy
		// keeps the value set after parsing.
		parcel.writeInt(itemType)
	}

	companion object CREATOR : Parcelable.Creator<FreeClinic> {
		override fun createFromParcel(source: Parcel): FreeClinic {
			val hasUser = source.readInt()
			val appUser = when {
				hasUser != 0 -> User.CREATOR.createFromParcel(source)
				else -> null
			}
			// These fields are non-null in the constructor, so a null string read here throws
			// instead of building the object.
			val applyTime = source.readString()!!
			val description = source.readString()!!
			val id = source.readString()!!
			val image = source.readString()!!
			val status = source.readInt()
			val directions = source.readString()!!
			val doctorReply = source.readString()!!
			val hasGoods = source.readInt()
			val goodsList = when {
				hasGoods != 0 -> {
					var i = source.readInt()
					val list = ArrayList<Drug>(i)
					// Reads exactly the written count, so a count of 0 gives an empty list rather
					// than null.
					while (i-- != 0) {
						list.add(Drug.CREATOR.createFromParcel(source))
					}
					list
				}
				else -> null
			}
			val medicalAdvice = source.readString()!!
			val prescription = source.readString()!!
			val itemType = source.readInt()
			return FreeClinic(
				appUser = appUser,
				applyTime = applyTime,
				description = description,
				id = id,
				image = image,
				status = status,
				directions = directions,
				doctorReply = doctorReply,
				goodsList = goodsList,
				medicalAdvice = medicalAdvice,
				prescription = prescription,
				itemType = itemType
			)
		}

		override fun newArray(size: Int): Array<FreeClinic?> {
			return arrayOfNulls(size)
		}
	}
}
