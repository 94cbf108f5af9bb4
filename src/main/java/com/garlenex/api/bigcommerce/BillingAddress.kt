/*
 * Holds a billing address in mutable fields that can be set one at a time before the object is
 * serialized.
 */
package com.garlenex.api.bigcommerce

import com.google.gson.annotations.SerializedName

data class BillingAddress(
    var email: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var address1: String? = null,
    var address2: String? = null,
    var city: String? = null,
    @SerializedName("stateOrProvinceCode")
    var state: String? = null,
    var countryCode: String = "US",
    var postalCode: String? = null
)
