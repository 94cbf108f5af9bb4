/*
 * Holds the parsed DiscoveryResults fragment: a nullable list of nullable results, each carrying
 * its __typename, Category fields when the type matches, and an optional ListingCard fragment.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Fragment

data class DiscoveryResults(
  val results: List<Result?>?,
) : Fragment.Data {
  data class Result(
    val __typename: String,
    val asCategory: AsCategory?,
    val fragments: Fragments,
  ) {
    data class Fragments(
      val listingCard: ListingCard?,
    )
  }

  data class AsCategory(
    val __typename: String,
    val id: Int,
    val imageUrl: String?,
    val name: String?,
  )
}
