/*
 * Holds a parsed listing fragment: a required integer id plus optional title text, url, location
 * and list of date-and-time strings.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Fragment

data class OtherListing(
  val id: Int,
  val title: String?,
  val titleAsText: String?,
  val location: Location?,
  val url: String?,
  val availableDatesAndTimes: List<AvailableDatesAndTime>?
) : Fragment.Data {
  data class Location(
    val name: String?,
    val region: String?,
    val locality: String?
  )

  data class AvailableDatesAndTime(
    val dateAndTime: String?
  )
}
