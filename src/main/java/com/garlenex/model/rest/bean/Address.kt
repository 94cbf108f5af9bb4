/*
 * Postal address bean. Gson fills it from snake_case JSON, or it is built from a GraphQL venue
 * address. Every field is a public JVM field with a default, and data-class equality compares all
 * seven fields, id included.
 */
package com.garlenex.model.rest.bean

import com.garlenex.graphql.fragment.VenueResult
import com.google.gson.annotations.SerializedName
import java.util.Random

data class Address(
    @kotlin.jvm.JvmField var id: Int = 0,
    @kotlin.jvm.JvmField var locality: String? = null,
    @kotlin.jvm.JvmField var region: String? = null,
    @kotlin.jvm.JvmField @SerializedName("street_address") var streetAddress: String? = null,
    @kotlin.jvm.JvmField @SerializedName("extended_address") var extendedAddress: String? = null,
    @kotlin.jvm.JvmField @SerializedName("postal_code") var postalCode: String? = null,
    @kotlin.jvm.JvmField @SerializedName("country_name") var countryName: String? = null
) {
    /**
     * Copies five fields from the GraphQL address, while id stays 0 and countryName stays null. A
     * null address gives five null fields.
     */
    constructor(address: VenueResult.Address?) : this(
        locality = address?.locality,
        region = address?.region,
        streetAddress = address?.streetAddress,
        extendedAddress = address?.extendedAddress,
        postalCode = address?.postalCode,
    )

    companion object {
        fun createMockAddress() = Address(
            id = Random().nextInt(Integer.MAX_VALUE),
            locality = "Exampleville",
            region = "ST",
            streetAddress = "123 Example St.",
            extendedAddress = "Suite 100",
            postalCode = "00000",
            countryName = "United States"
        )
    }
}
