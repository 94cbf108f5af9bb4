/*
 * Holds one GraphQL fragment result as immutable Kotlin data classes that have no behavior of
 * their own. The outer card carries the fields every card shares. Two nullable nested objects,
 * asListing and asEvent, repeat those fields and add an id, a location and upcoming shows. Each
 * branch has its own Category, Location and UpcomingShow classes, so a value from one branch can't
 * stand in for the other's type even when the fields match.
 */
package com.garlenex.graphql.fragment

import com.apollographql.apollo3.api.Fragment

/**
 * Implements Apollo's Fragment.Data so it can serve as fragment data. Every field except
 * __typename is nullable, so callers must handle absent values.
 */
data class ListingCard(
        val __typename: kotlin.String,
        val imageUrl: kotlin.String?,
        val title: kotlin.String?,
        val titleAsText: kotlin.String?,
        val headlineAsHtml: kotlin.String?,
        val headlineAsText: kotlin.String?,
        val soldOut: kotlin.Boolean?,
        val hasFreeOffers: kotlin.Boolean?,
        val valueTag: kotlin.String?,
        val fullPrice: kotlin.String?,
        val ourPrice: kotlin.String?,
        val categories: kotlin.collections.List<Category2>?,
        val url: kotlin.String?,
        val asListing: AsListing?,
        val asEvent: AsEvent?
) : Fragment.Data {
  /**
   * Keeps only each category's numeric id, so two entries are equal exactly when their ids match.
   */
  data class Category2(
          val id: kotlin.Int
  )

  /**
   * Listing branch. Unlike the outer card, its id is non-null, so a caller holding an AsListing
   * can read it without a null check.
   */
  data class AsListing(
          val __typename: kotlin.String,
          val imageUrl: kotlin.String?,
          val title: kotlin.String?,
          val titleAsText: kotlin.String?,
          val headlineAsHtml: kotlin.String?,
          val headlineAsText: kotlin.String?,
          val soldOut: kotlin.Boolean?,
          val hasFreeOffers: kotlin.Boolean?,
          val valueTag: kotlin.String?,
          val fullPrice: kotlin.String?,
          val ourPrice: kotlin.String?,
          val categories: kotlin.collections.List<Category>?,
          val url: kotlin.String?,
          val id: kotlin.Int,
          val location: Location?,
          val upcomingShows: kotlin.collections.List<UpcomingShow>?
  )

  /**
   * Event branch, with the same fields as AsListing but its own nested types.
   */
  data class AsEvent(
          val __typename: kotlin.String,
          val imageUrl: kotlin.String?,
          val title: kotlin.String?,
          val titleAsText: kotlin.String?,
          val headlineAsHtml: kotlin.String?,
          val headlineAsText: kotlin.String?,
          val soldOut: kotlin.Boolean?,
          val hasFreeOffers: kotlin.Boolean?,
          val valueTag: kotlin.String?,
          val fullPrice: kotlin.String?,
          val ourPrice: kotlin.String?,
          val categories: kotlin.collections.List<Category1>?,
          val url: kotlin.String?,
          val id: kotlin.Int,
          val location: Location1?,
          val upcomingShows: kotlin.collections.List<UpcomingShow1>?
  )

  data class Category(
          val id: kotlin.Int
  )

  /**
   * Latitude and longitude are separate nullable Doubles, so either can be missing; check both
   * before forming a coordinate.
   */
  data class Location(
          val name: kotlin.String?,
          val region: kotlin.String?,
          val locality: kotlin.String?,
          val latitude: kotlin.Double?,
          val longitude: kotlin.Double?
  )

  /**
   * Keeps both a Date and a ready-made dateAndTime string, each nullable. This id may be null,
   * unlike the card's id.
   */
  data class UpcomingShow(
          val date: java.util.Date?,
          val timeNote: kotlin.String?,
          val ourPrice: kotlin.String?,
          val fullPrice: kotlin.String?,
          val dateAndTime: kotlin.String?,
          val id: kotlin.Int?
  )

  data class Category1(
          val id: kotlin.Int
  )

  /**
   * Same shape as Location, but a separate type owned by the event branch.
   */
  data class Location1(
          val name: kotlin.String?,
          val region: kotlin.String?,
          val locality: kotlin.String?,
          val latitude: kotlin.Double?,
          val longitude: kotlin.Double?
  )

  /**
   * Same shape as UpcomingShow, but owned by the event branch.
   */
  data class UpcomingShow1(
          val date: java.util.Date?,
          val timeNote: kotlin.String?,
          val ourPrice: kotlin.String?,
          val fullPrice: kotlin.String?,
          val dateAndTime: kotlin.String?,
          val id: kotlin.Int?
  )
}
