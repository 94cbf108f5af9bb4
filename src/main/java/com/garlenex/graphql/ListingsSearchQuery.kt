/*
 * Describes the ListingsSearch GraphQL operation for Apollo Kotlin. The instance holds five
 * optional search variables and three required booleans, which the variables adapter writes as
 * JSON. The response adapter reads the reply into Data. The result is not flattened into fields
 * here: ListingsSearch keeps __typename and a Fragments holder, whose ListingResult carries paging
 * numbers, result cards and, when requested, global aggregates. The booleans drive @include
 * directives in the query text, so they decide which fields the server returns.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.ListingsSearchQuery_ResponseAdapter
import com.garlenex.graphql.adapter.ListingsSearchQuery_VariablesAdapter
import com.garlenex.graphql.fragment.ListingResult
import com.garlenex.graphql.type.Filters
import com.garlenex.graphql.type.SortMethod

/**
 * No parameter has a default, so each call site passes every variable and uses Optional.Absent for
 * those it omits; withAggregates, listing and full map to non-null Boolean! variables in the
 * document.
 */
class ListingsSearchQuery(
  val query: Optional<String?>,
  val filters: Optional<Filters?>,
  val page: Optional<Int?>,
  val perPage: Optional<Int?>,
  val sortBy: Optional<SortMethod?>,
  val withAggregates: Boolean,
  val listing: Boolean,
  val full: Boolean
) : Query<ListingsSearchQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ListingsSearchQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = ListingsSearchQuery_ResponseAdapter.Data.obj()

  /**
   * The root selection comes from ListingsSearchQuerySelections and mirrors OPERATION_DOCUMENT,
   * including the fields pulled in through its two fragments.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Query.type
  )
  .selections(selections = com.garlenex.graphql.selections.ListingsSearchQuerySelections.INSTANCE.selections)
  .build()

  override fun equals(other: Any?): Boolean = this === other || other is
      ListingsSearchQuery && query == other.query && filters == other.filters && page ==
      other.page && perPage == other.perPage && sortBy == other.sortBy && withAggregates ==
      other.withAggregates && listing == other.listing && full == other.full

  /**
   * Each boolean folds in as 1 or 0 after the Optional fields. If the running value after sortBy
   * is r and the flags are true, false, true, the result is 31 * (31 * (31r + 1)) + 1 = 29791r +
   * 962.
   */
  override fun hashCode(): Int {
    var result = query.hashCode()
    result = 31 * result + filters.hashCode()
    result = 31 * result + page.hashCode()
    result = 31 * result + perPage.hashCode()
    result = 31 * result + sortBy.hashCode()
    result = 31 * result + (if (withAggregates) 1 else 0)
    result = 31 * result + (if (listing) 1 else 0)
    result = 31 * result + (if (full) 1 else 0)
    return result
  }

  override fun toString(): String = "ListingsSearchQuery(query=$query, filters=$filters, page=$page, perPage=$perPage, sortBy=$sortBy, withAggregates=$withAggregates, listing=$listing, full=$full)"

  class Data(
    val listingsSearch: ListingsSearch
  ) : Query.Data {
    override fun equals(other: Any?): Boolean = this === other || other is Data &&
        listingsSearch == other.listingsSearch

    override fun hashCode(): Int = listingsSearch.hashCode()

    override fun toString(): String = "Data(listingsSearch=$listingsSearch)"
  }

  /**
   * __typename is selected next to the ListingResult spread in the document; the search data
   * itself is reached through fragments.listingResult.
   */
  class ListingsSearch(
    val __typename: String,
    val fragments: Fragments
  ) {
    override fun equals(other: Any?): Boolean = this === other || other is ListingsSearch &&
        __typename == other.__typename && fragments == other.fragments

    override fun hashCode(): Int = __typename.hashCode() * 31 + fragments.hashCode()

    override fun toString(): String = "ListingsSearch(__typename=$__typename, fragments=$fragments)"

    /**
     * Groups the named fragment spreads of listingsSearch; there is one, ListingResult, held as a
     * non-null value.
     */
    class Fragments(
      val listingResult: ListingResult
    ) {
      override fun equals(other: Any?): Boolean = this === other || other is Fragments &&
          listingResult == other.listingResult

      override fun hashCode(): Int = listingResult.hashCode()

      override fun toString(): String = "Fragments(listingResult=$listingResult)"
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "7ebebb92ba1a1a3a9d471ca09fe9b5bf29c0cc6f8dab267788517c01fbe535fc"

    /**
     * The text holds the operation followed by the ListingCard and ListingResult fragment
     * definitions that it spreads. The listing flag adds hasFreeOffers, valueTag, categories and
     * upcomingShows. The full flag adds latitude and longitude. withAggregates adds
     * globalAggregates. Listing and Event have separate type conditions, and on Listing, eventId
     * and eventLocation are aliased to id and location, so both types yield the same field names.
     */
    val OPERATION_DOCUMENT: String =
        "query ListingsSearch(${'$'}query: String, ${'$'}filters: Filters, ${'$'}page: Int, ${'$'}perPage: Int, ${'$'}sortBy: SortMethod, ${'$'}withAggregates: Boolean!, ${'$'}listing: Boolean!, ${'$'}full: Boolean!) { listingsSearch(query: ${'$'}query, filters: ${'$'}filters, page: ${'$'}page, perPage: ${'$'}perPage, sortBy: ${'$'}sortBy) { __typename ...ListingResult } }  fragment ListingCard on Listable { __typename imageUrl title: titleAsHtml titleAsText headlineAsHtml headlineAsText soldOut hasFreeOffers @include(if: ${'$'}listing) valueTag @include(if: ${'$'}listing) fullPrice ourPrice categories @include(if: ${'$'}listing) { id } url ... on Listing { id: eventId location: eventLocation { name region locality latitude: geocodeLatitude @include(if: ${'$'}full) longitude: geocodeLongitude @include(if: ${'$'}full) } upcomingShows: availableDatesAndTimes @include(if: ${'$'}listing) { date timeNote ourPrice fullPrice dateAndTime id } } ... on Event { id location { name region locality latitude: geocodeLatitude @include(if: ${'$'}full) longitude: geocodeLongitude @include(if: ${'$'}full) } upcomingShows: availableDatesAndTimes @include(if: ${'$'}listing) { date timeNote ourPrice fullPrice dateAndTime id } } }  fragment ListingResult on Results { nextPage perPage total totalPages results { __typename ...ListingCard } globalAggregates @include(if: ${'$'}withAggregates) { categories { key name slug } neighborhoods { key } priceRanges { key from to } venues { key name } } }"

    val OPERATION_NAME: String = "ListingsSearch"
  }
}
