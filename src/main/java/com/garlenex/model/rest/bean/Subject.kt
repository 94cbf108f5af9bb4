/*
 * Holds immutable display fields read by Gson, mapping snake_case keys through SerializedName.
 * Every field has a default, so Kotlin generates a no-argument constructor.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName

data class Subject(val id: Int = 0,
                   @SerializedName("venue_name") val venueName: String? = null,
                   @SerializedName("venue_city_and_state") val venueCityAndState: String? = null,
                   @SerializedName("our_price_range") val ourPriceRange: String? = null,
                   @SerializedName("full_price_range") val fullPriceRange: String? = null,
                   @SerializedName("headline_as_html") val headlineAsHtml: String? = null,
                   val title: String? = null,
                   val image: String? = null,
                   val name: String? = null,
                   val dates: List<String> = ArrayList<String>())
