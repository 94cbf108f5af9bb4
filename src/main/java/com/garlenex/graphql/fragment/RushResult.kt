/*
 * Holds the typed result of a GraphQL rush fragment: ids, flags, start time, timezone and text
 * content. AsUnlockedRush repeats these fields and adds shows, whose nodes each wrap a
 * RushShowResult fragment.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Fragment

data class RushResult(
  val __typename: String,
  val id: Int,
  val active: Boolean,
  val startsAt: Any?,
  val timezone: String,
  val subscribed: Boolean,
  val content: Content1?,
  val learnMoreContent: String?,
  val asUnlockedRush: AsUnlockedRush?
) : Fragment.Data {
  data class Content1(
    val body: String?,
    val info: String?,
    val rushStarted: String?,
    val title: String?
  )

  data class AsUnlockedRush(
    val __typename: String,
    val id: Int,
    val active: Boolean,
    val startsAt: Any?,
    val timezone: String,
    val subscribed: Boolean,
    val content: Content?,
    val learnMoreContent: String?,
    val shows: Shows
  )

  data class Content(
    val body: String?,
    val info: String?,
    val rushStarted: String?,
    val title: String?
  )

  data class Shows(
    val nodes: List<Node?>?
  )

  data class Node(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * A node's show data is read through fragments.rushShowResult.
     */
    data class Fragments(
      val rushShowResult: RushShowResult
    )
  }
}
