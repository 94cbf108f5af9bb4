/*
 * Models one GraphQL auto-suggest request for the Apollo Kotlin runtime: the constructor holds the
 * five variables, serializeVariables writes them, adapter() parses the reply into the nested Data
 * types, and id, document and name expose the fixed operation constants. Parsing yields one count
 * plus four suggestion groups taken from aliased root fields. Two instances with equal variables
 * compare equal and hash alike.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.AutoSuggestQuery_ResponseAdapter
import com.garlenex.graphql.adapter.AutoSuggestQuery_VariablesAdapter
import com.garlenex.graphql.fragment.ListingCard
import com.garlenex.graphql.fragment.VenueResult

/**
 * Performs search auto-complete.
 */
class AutoSuggestQuery(
  val term: Optional<String?>,
  val territoryId: Int,
  first: Optional<Int?>,
  val listing: Boolean,
  val full: Boolean,
) : Query<AutoSuggestQuery.Data> {
  /**
   * Optional separates an omitted value from an explicit null, and the document gives $first a
   * default of 3, which GraphQL applies when the variable is not supplied.
   */
  val first: Optional<Int?> = first

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Passes this instance to the generated variables adapter, which reads the fields declared
    // above to write the JSON variables.
    AutoSuggestQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the Data adapter so it reads the response's data object into a Data instance.
   */
  override fun adapter(): Adapter<Data> = AutoSuggestQuery_ResponseAdapter.Data.obj()

  /**
   * Builds the root field named "data" of the schema's Query type, with the selections from the
   * generated selections object for this operation.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Query.type
  )
  .selections(selections = com.garlenex.graphql.selections.AutoSuggestQuerySelections.INSTANCE.selections)
  .build()

  /**
   * Compares all five variables. The Optional fields are compared by their own equals, so an
   * omitted value and an explicit null differ.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AutoSuggestQuery) return false
    if (term != other.term) return false
    if (territoryId != other.territoryId) return false
    if (first != other.first) return false
    if (listing != other.listing) return false
    if (full != other.full) return false
    return true
  }

  /**
   * Folds each variable in with the usual 31 multiplier so the hash stays consistent with equals;
   * for example, listing=true and full=false add 1 and then 0 to the last two steps.
   */
  override fun hashCode(): Int {
    var result = term.hashCode()
    result = 31 * result + territoryId.hashCode()
    result = 31 * result + first.hashCode()
    // Booleans count as 1 or 0
    result = 31 * result + (if (listing) 1 else 0)
    result = 31 * result + (if (full) 1 else 0)
    return result
  }

  override fun toString(): String = "AutoSuggestQuery(term=$term, territoryId=$territoryId, first=$first, listing=$listing, full=$full)"

  /**
   * Each property matches one aliased root field of OPERATION_DOCUMENT, in document order.
   */
  data class Data(
    val listings: Listings,
    val suggestedListings: SuggestedListings,
    val suggestedCategories: SuggestedCategories,
    val suggestedLocations: SuggestedLocations,
    val suggestedVenues: SuggestedVenues,
  ) : Query.Data

  /**
   * Comes from listingsSearch with perPage 0, so the response carries the total count but no
   * result nodes.
   */
  data class Listings(
    val total: Int,
  )

  data class SuggestedListings(
    /**
     * A page of results.
     */
    val nodes: List<Node>,
  )

  /**
   * listingCard is nullable in the model, so callers must handle a node whose fragment data is
   * absent.
   */
  data class Node(
    val __typename: String,
    val fragments: Fragments,
  ) {
    data class Fragments(
      val listingCard: ListingCard?,
    )
  }

  /**
   * Both the list and its elements are nullable, so callers need to check for null at two levels.
   */
  data class SuggestedCategories(
    /**
     * A page of results.
     */
    val nodes: List<Node1?>?,
  )

  data class Node1(
    val id: Int,
    val name: String?,
    val imageUrl: String?,
  )

  data class SuggestedLocations(
    /**
     * A page of results.
     */
    val nodes: List<Node2?>?,
  )

  /**
   * Filled from postalCodes, so each entry describes a place rather than a listing or venue.
   */
  data class Node2(
    val locality: String?,
    val region: String?,
    val territory: Territory?,
  )

  data class Territory(
    val id: Int,
    val name: String?,
    val imageUrl: String?,
  )

  data class SuggestedVenues(
    /**
     * A page of results.
     */
    val nodes: List<Node3?>?,
  )

  /**
   * Unlike Node, the venueResult fragment here is non-null for every node that is present.
   */
  data class Node3(
    val __typename: String,
    val fragments: Fragments,
  ) {
    data class Fragments(
      val venueResult: VenueResult,
    )
  }

  companion object {
    const val OPERATION_ID: String =
        "060f596437c85108eac5774ea5c3fd46aa3a61c84ebaae5b17dec49895ba6399"

    const val OPERATION_DOCUMENT: String =
        "query AutoSuggest(${'$'}term: String, ${'$'}territoryId: Int!, ${'$'}first: Int = 3 , ${'$'}listing: Boolean!, ${'$'}full: Boolean!) { listings: listingsSearch(query: ${'$'}term, filters: { territories: [${'$'}territoryId] } , perPage: 0) { total } suggestedListings: listingsSearch(suggest: ${'$'}term, filters: { territories: [${'$'}territoryId] } , perPage: ${'$'}first) { nodes: results { __typename ...ListingCard } } suggestedCategories: categories(suggest: ${'$'}term, first: ${'$'}first, filter: { territory: ${'$'}territoryId } ) { nodes { id name imageUrl } } suggestedLocations: postalCodes(suggest: ${'$'}term, first: ${'$'}first) { nodes { locality region territory { id name imageUrl } } } suggestedVenues: venues(suggest: ${'$'}term, first: ${'$'}first, filter: { territory: ${'$'}territoryId } ) { nodes { __typename ...VenueResult } } }  fragment ListingCard on Listable { __typename imageUrl title: titleAsHtml titleAsText headlineAsHtml headlineAsText soldOut hasFreeOffers @include(if: ${'$'}listing) valueTag @include(if: ${'$'}listing) fullPrice ourPrice categories @include(if: ${'$'}listing) { id } url ... on Listing { id: eventId location: eventLocation { name region locality latitude: geocodeLatitude @include(if: ${'$'}full) longitude: geocodeLongitude @include(if: ${'$'}full) } upcomingShows: availableDatesAndTimes @include(if: ${'$'}listing) { date timeNote ourPrice fullPrice dateAndTime id } } ... on Event { id location { name region locality latitude: geocodeLatitude @include(if: ${'$'}full) longitude: geocodeLongitude @include(if: ${'$'}full) } upcomingShows: availableDatesAndTimes @include(if: ${'$'}listing) { date timeNote ourPrice fullPrice dateAndTime id } } }  fragment VenueResult on Venue { id name website address { streetAddress extendedAddress locality region postalCode } geocodeLatitude geocodeLongitude image { url(noQuery: true) } }"

    const val OPERATION_NAME: String = "AutoSuggest"
  }
}
