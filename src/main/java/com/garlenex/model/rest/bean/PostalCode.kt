/*
 * A postal code record with country, region, locality and an embedded territory, mapped from
 * snake_case JSON keys; every field has a default, so an empty instance can be built.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.google.gson.annotations.SerializedName

@Resource
data class PostalCode(var id: Int = 0,
                      @SerializedName("country_name") var countryName: String? = null,
                      @SerializedName("postal_code") var postalCode: String? = null,
                      var region: String? = null,
                      var locality: String? = null,
                      @Embedded var territory: Territory? = null)
