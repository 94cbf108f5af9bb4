/*
 * Queries the Google geocoding endpoint through the given HttpClient and parses each reply with
 * Gson into an AddressResponse. getPostalCode turns coordinates into a postal code.
 * lookupCityState turns a postal code into a city and state pair. One instance is kept in the
 * companion object and reused.
 */
package com.garlenex.api.google

import android.content.Context
import com.garlenex.api.ApiRequest
import com.garlenex.api.HttpClient
import com.garlenex.model.google.CityStateResponse
import com.garlenex.model.helper.JsonHelper

/**
 * This class encapsulates the fetching of geocoding data from the
 * `Google Maps API`.
 */
class GoogleApi private constructor(private val client: HttpClient) {

    companion object {
        private var instance: GoogleApi? = null

        /**
         * Once an instance exists, the client passed on any later call is ignored.
         */
        fun getOrCreate(client: HttpClient): GoogleApi {
            if (instance == null) {
                instance = GoogleApi(client)
            }

            return instance!!
        }
    }

    fun initialize(context: Context) {
        // do nothing
    }

    private val endpoint = "https://maps.googleapis.com/maps/api/geocode/json"

    fun getPostalCode(latitude: Double?, longitude: Double?): String? {
        var result: String? = null

        // Only the first result is examined. Its first component tagged postal_code supplies the
        // short name.
        val addressResult = JsonHelper.gsonBuilder.create().fromJson(client.execute(ApiRequest(endpoint).addParam("latlng", "$latitude,$longitude")), AddressResponse::class.java).results.firstOrNull()

        if (addressResult != null) {
            result = addressResult.addressComponents.firstOrNull { mu -> mu.types.contains("postal_code") }?.shortName
        }

        return result
    }

    /**
     * Returns null for a null postal code, or when no postal_code result yields both a city and a
     * state.
     */
    fun lookupCityState(postalCode: CharSequence?): CityStateResponse? {
        var result: CityStateResponse? = null

        if (postalCode != null) {
            val response = JsonHelper.gsonBuilder.create().fromJson(client.execute(ApiRequest(endpoint).addParam("address", "$postalCode")), AddressResponse::class.java)

            for (addressResult in response.results) {
                if (addressResult.types.contains("postal_code")) {
                    var isLocality          = false
                    var isPolitical         = false
                    var city: String?       = null
                    var shortName: String?  = null

                    // The flags carry over between components, so the city is the short name of
                    // the component whose type completes the locality and political pair. An
                    // administrative_area_level_1 component sets the state and clears both flags.
                    for (addressComponent in addressResult.addressComponents) {
                        for (type in addressComponent.types) {
                            when (type) {
                                "political"                   -> isPolitical         = true
                                "locality"                    -> isLocality          = true
                                "administrative_area_level_1" -> {
                                    shortName   = addressComponent.shortName
                                    isLocality  = false
                                    isPolitical = false
                                }
                            }

                            if (isLocality && isPolitical) {
                                city = addressComponent.shortName

                                isLocality  = false
                                isPolitical = false
                            }
                        }

                        // Checked after each component, so the first complete pair wins. For
                        // example, a locality component followed by a state component returns as
                        // soon as the state is read.
                        if (city != null && shortName != null) {
                            return CityStateResponse(city, shortName)
                        }
                    }
                }
            }
        }

        return result
    }
}
