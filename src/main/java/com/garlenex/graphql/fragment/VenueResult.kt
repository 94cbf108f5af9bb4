/*
 * Holds a venue's Apollo fragment data; address and image are nested value types, and image itself
 * is required while its url and every address part may be null.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Fragment

data class VenueResult(
  val id: Int?,
  val name: String?,
  val website: String?,
  val address: Address?,
  val geocodeLatitude: Double?,
  val geocodeLongitude: Double?,
  val image: Image
) : Fragment.Data {
  data class Address(
    val streetAddress: String?,
    val extendedAddress: String?,
    val locality: String?,
    val region: String?,
    val postalCode: String?
  )

  data class Image(
    val url: String?
  )
}
