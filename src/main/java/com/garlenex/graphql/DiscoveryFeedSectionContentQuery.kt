/*
 * Requests one page of the content for a named discovery feed section within a territory and
 * returns it as a nested result plus paging data. The query's variables are the constructor
 * properties, which the variables adapter writes out, and the response adapter reads the reply
 * into the chain Data → Me → DiscoveryFeed → Section → Content. To page through results, the
 * caller passes the previous reply's PageInfo.endCursor back as nextCursor. The listing and full
 * flags control which optional card fields the server sends back.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.DiscoveryFeedSectionContentQuery_ResponseAdapter
import com.garlenex.graphql.adapter.DiscoveryFeedSectionContentQuery_VariablesAdapter
import com.garlenex.graphql.fragment.DiscoveryResults

data class DiscoveryFeedSectionContentQuery(
  val name: String,
  val nextCursor: Optional<String?>,
  val territoryId: Int,
  val perPage: Int,
  val listing: Boolean,
  val full: Boolean
) : Query<DiscoveryFeedSectionContentQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    DiscoveryFeedSectionContentQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> =
      DiscoveryFeedSectionContentQuery_ResponseAdapter.Data.obj()

  /**
   * Describes the selection tree rooted at the "data" key with the schema's Query type, taken from
   * the shared selections object.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Query.type
  )
  .selections(selections = com.garlenex.graphql.selections.DiscoveryFeedSectionContentQuerySelections.INSTANCE.selections)
  .build()

  @Suppress("UNUSED_PARAMETER")
  companion object {
    // id() returns this value as the operation's identifier.
    const val OPERATION_ID: String =
        "4a22a23f3062663b3791a4e732bd579620dd5038bdf4d83187f96eb4ccdbe542"

    // Holds the full text sent to the server, including the DiscoveryResults and ListingCard
    // fragments it depends on; each ${'$'} keeps a literal dollar sign for GraphQL variables
    // rather than starting a Kotlin template.
    val OPERATION_DOCUMENT: String =
        "query DiscoveryFeedSectionContent(${'$'}name: String!, ${'$'}nextCursor: String, ${'$'}territoryId: Int!, ${'$'}perPage: Int!, ${'$'}listing: Boolean!, ${'$'}full: Boolean!) { me { discoveryFeed(territory: ${'$'}territoryId) { section(name: ${'$'}name) { content(first: ${'$'}perPage, after: ${'$'}nextCursor) { __typename ...DiscoveryResults pageInfo { hasNextPage endCursor } totalCount } } } } }  fragment ListingCard on Listable { __typename imageUrl title: titleAsHtml titleAsText headlineAsHtml headlineAsText soldOut hasFreeOffers @include(if: ${'$'}listing) valueTag @include(if: ${'$'}listing) fullPrice ourPrice categories @include(if: ${'$'}listing) { id } url ... on Listing { id: eventId location: eventLocation { name region locality latitude: geocodeLatitude @include(if: ${'$'}full) longitude: geocodeLongitude @include(if: ${'$'}full) } upcomingShows: availableDatesAndTimes @include(if: ${'$'}listing) { date timeNote ourPrice fullPrice dateAndTime id } } ... on Event { id location { name region locality latitude: geocodeLatitude @include(if: ${'$'}full) longitude: geocodeLongitude @include(if: ${'$'}full) } upcomingShows: availableDatesAndTimes @include(if: ${'$'}listing) { date timeNote ourPrice fullPrice dateAndTime id } } }  fragment DiscoveryResults on DiscoveryFeed_Section_ContentConnection { results: nodes { __typename ...ListingCard ... on Category { id imageUrl name } } }"

    val OPERATION_NAME: String = "DiscoveryFeedSectionContent"
  }

  data class Data(
    val me: Me
  ) : Query.Data

  data class Me(
    val discoveryFeed: DiscoveryFeed
  )

  data class DiscoveryFeed(
    val section: Section
  )

  /**
   * content is nullable, so callers must handle a section that comes back with no content.
   */
  data class Section(
    val content: Content?
  )

  /**
   * The result nodes are not inline fields here; they arrive through the DiscoveryResults fragment
   * held in fragments.
   */
  data class Content(
    val __typename: String,
    val pageInfo: PageInfo,
    val totalCount: Int,
    val fragments: Fragments
  ) {
    data class Fragments(
      val discoveryResults: DiscoveryResults
    )
  }

  /**
   * When hasNextPage is false, there is no further page to request; otherwise endCursor becomes
   * the next request's nextCursor.
   */
  data class PageInfo(
    val hasNextPage: Boolean,
    val endCursor: String?
  )
}
