/*
 * Gson model for one geocoding result: its components and type tags.
 */
package com.garlenex.api.google

import com.google.gson.annotations.SerializedName

data class AddressResult (
    @SerializedName("address_components") var addressComponents : List<AddressComponent> = emptyList(),
    var types : List<String> = emptyList())
