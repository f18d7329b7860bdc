/*
 * Carries a help article's id, title and detail from JSON and across Parcels; createFromParcel
 * reads the long and the two strings in the order writeToParcel wrote them.
 */
package com.melbelia.inquiry.doctor.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HelpArticle(
	@SerializedName("id") val id: Long,
	@SerializedName("title") val title: String,
	@SerializedName("detail") val detail: String
) : Parcelable {
	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
		writeLong(id)
		writeString(title)
		writeString(detail)
	}

	companion object CREATOR : Parcelable.Creator<HelpArticle> {
		override fun createFromParcel(source: Parcel): HelpArticle = source.run {
			// Arguments are evaluated left to right, so the first readString fills title and the
			// second fills detail.
			HelpArticle(readLong(), readString()!!, readString()!!)
		}

		override fun newArray(size: Int): Array<HelpArticle?> {
			return arrayOfNulls(size)
		}
	}
}
