/*
 * Gson model for one component of a geocoding result, with its type tags.
 */
package com.garlenex.api.google

import com.google.gson.annotations.SerializedName

data class AddressComponent (
    @SerializedName("long_name" ) var longName  : String? = null,
    @SerializedName("short_name") var shortName : String? = null,
    var types : List<String> = emptyList())
