/*
 * Gson search request for drug listings, filtering by category, clinic, price range and name. Shop
 * type, sort and order are stored as raw Ints, and the nested enums convert between those codes
 * and named values. The two @Transient fragment types travel with the object but are left out of
 * Gson serialization.
 */
package com.melbelia.inquiry.doctor.api.request

import com.melbelia.inquiry.doctor.business.DrugsFragment
import com.melbelia.inquiry.doctor.business.pharmacy.DrugMallFragment
import com.google.gson.annotations.SerializedName

data class Search(@SerializedName("categoryId")
                  var categoryId: String = "",
                  @SerializedName("clinicsId")
                  var clinicsId: Long = 0,
                  @SerializedName("maxPrice")
                  var maxPrice: Double = 0.0,
                  @SerializedName("minPrice")
                  var minPrice: Double = 0.0,
                  @SerializedName("name")
                  var name: String = "",
                  @SerializedName("orderType")
                  var orderType: Int = 0,
                  @SerializedName("shopType")
                  var shopType: Int = 0,
                  @SerializedName("sortType")
                  var sortType: Int = SortType.COMPREHENSIVE_SORTING.intValue,
                  @Transient
                  var drugMallFlagType: DrugMallFragment.Type? = null,
                  @Transient
                  var drugsFlagType: DrugsFragment.Type? = null) {

    enum class ShopType(val intValue: Int) {
        ONLINE_SHOPPING_MALL(1),
        CHINESE_MEDICINE_MALL(2);

        companion object {
            /**
             * Returns null for an unmatched code, for example 0, the default shopType.
             */
            fun find(value: Int): ShopType? {
                return values().find { it.intValue == value }
            }
        }
    }

    enum class SortType(val intValue: Int) {
        COMPREHENSIVE_SORTING(1),
        SALES(2),
        PRICE(3);

        companion object {
            fun find(value: Int): SortType? {
                return values().find { it.intValue == value }
            }
        }
    }

    /**
     * Each direction carries display labels for sales ordering and for price ordering.
     */
    enum class OrderType(val intValue: Int, val salesTextValue: String, val priceTextValue: String) {
        ASC(1, "销量升序", "价格升序"),
        DESC(2, "销量降序", "价格降序");

        companion object {
            fun find(value: Int): OrderType {
                // Only 1 maps to ASC. Any other value falls to DESC, including orderType's default
                // of 0.
                return if (value == 1) ASC else DESC
            }
        }
    }
}
