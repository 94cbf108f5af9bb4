/*
 * Holds an optional list of possibly null search results, each with an optional query.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Fragment

data class RecentSearches(
  val results: List<Result?>?
) : Fragment.Data {
  data class Result(
    val query: String?
  )
}
