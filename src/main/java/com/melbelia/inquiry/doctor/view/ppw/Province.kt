/*
 * Holds a three-level region tree of provinces, cities and areas, mapped from JSON through Gson's
 * SerializedName keys.
 */
package com.melbelia.inquiry.doctor.view.ppw

import com.google.gson.annotations.SerializedName

/**
 * Only provinces and areas carry latitude and longitude; a city has none.
 */
data class Province(
        @SerializedName("cityList")
        val cityList: List<City>? = null,
        @SerializedName("id")
        val id: String = "",
        @SerializedName("latitude")
        val latitude: Double = 0.0,
        @SerializedName("longitude")
        val longitude: Double = 0.0,
        @SerializedName("name")
        val name: String = ""
) {
    /**
     * cityList and areaList may both be null, so code that walks the tree must treat null as
     * having no children.
     */
    data class City(
            @SerializedName("areaList")
            val areaList: List<Area>? = null,
            @SerializedName("id")
            val id: String = "",
            @SerializedName("name")
            val name: String = ""
    ) {
        data class Area(
                @SerializedName("id")
                val id: String = "",
                @SerializedName("latitude")
                val latitude: Double = 0.0,
                @SerializedName("longitude")
                val longitude: Double = 0.0,
                @SerializedName("name")
                val name: String = ""
        )
    }
}
