/*
 * Holds one show's fields as an Apollo fragment result: most values may be null, admissionType and
 * daypart are required, and each offer carries its typename plus an OfferResult.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Fragment
import java.util.Date

data class RushShowResult(
  val id: Int?,
  val fuzzyTime: String?,
  val admissionType: String,
  val calendarDateAndTime: String?,
  val localShowTime: String?,
  val dayOfWeek: String?,
  val daypart: String,
  val onDate: Date?,
  val minOurPrice: Any?,
  val offers: List<Offer>?
) : Fragment.Data {
  data class Offer(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val offerResult: OfferResult
    )
  }
}
