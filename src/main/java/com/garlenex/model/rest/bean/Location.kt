/*
 * Holds a place's name, address parts and coordinates, filled from JSON through the Gson names or
 * from GraphQL fragments through the secondary constructors. getFullAddress turns the address
 * parts into multi-line display text, and getCoordinates pairs latitude with longitude.
 */
package com.garlenex.model.rest.bean

import com.garlenex.graphql.fragment.ListingCard
import com.garlenex.graphql.fragment.OtherListing
import com.garlenex.model.rest.Resource
import com.garlenex.util.isNotNullOrBlank
import com.google.gson.annotations.SerializedName

@Resource
data class Location(
        var locality: String? = null,

        var region: String? = null,

        var name: String? = null,

        @SerializedName("geocode_latitude")
        var latitude: Double = 0.0,

        @SerializedName("geocode_longitude")
        var longitude: Double = 0.0,

        @SerializedName("street_address")
        var streetAddress: String? = null,

        @SerializedName("extended_address")
        var extendedAddress: String? = null,

        @SerializedName("postal_code")
        var postalCode: String? = null,

        @SerializedName("country_name")
        var countryName: String? = null
) {

    fun getCoordinates() : Pair<Double, Double> {
        return Pair(latitude, longitude)
    }

    /**
     * Street and extended address each end with a newline; for the mock location this gives "123
     * Sample St\nSuite 200\nPortland, OR 97209". The final trim drops a trailing newline when no
     * city line follows. Name and countryName are never included.
     */
    fun getFullAddress() : String {
        var address = ""

        if (streetAddress.isNotNullOrBlank())
            address += streetAddress + "\n"

        if (extendedAddress.isNotNullOrBlank())
            address += extendedAddress + "\n"

        // The city line needs both locality and region; postal code is appended only inside this
        // branch, so a postal code alone is dropped.
        if (locality.isNotNullOrBlank() && region.isNotNullOrBlank()) {
            address += locality + ", " + region
            if (postalCode.isNotNullOrBlank())
                address += " " + postalCode
        }
        return address.trim()
    }

    companion object {
        fun createMockLocation(): Location {
            return Location(locality = "Portland",
                    region = "OR",
                    name = "Big Lots",
                    latitude = 45.525277,
                    longitude = -122.681651,
                    streetAddress = "123 Sample St",
                    extendedAddress = "Suite 200",
                    postalCode = "97209",
                    countryName = "United States")
        }
    }

    constructor(card: ListingCard?) : this() {
        // Each field prefers the event location and falls back to the listing location on its own,
        // so one result can mix the two; coordinates default to 0.0 and address fields stay null.
        name = card?.asEvent?.location?.name ?: card?.asListing?.location?.name
        region = card?.asEvent?.location?.region ?: card?.asListing?.location?.region
        locality = card?.asEvent?.location?.locality ?: card?.asListing?.location?.locality
        latitude = card?.asEvent?.location?.latitude ?: card?.asListing?.location?.latitude ?: 0.0
        longitude = card?.asEvent?.location?.longitude ?: card?.asListing?.location?.longitude ?: 0.0
    }

    /**
     * Only name, region and locality are copied; coordinates stay 0.0.
     */
    constructor(location: OtherListing.Location?) : this() {

        name = location?.name
        region = location?.region
        locality = location?.locality
    }
}
