/*
 * Defines a GraphQL query that loads one venue by numeric id. It does this through a listings
 * search filtered to that venue. serializeVariables writes $id, adapter() parses the reply into
 * Data, and rootField() gives the selection tree rooted at the Query type. Callers reach the venue
 * through listingsSearch, then results, then venue, then fragments.venueResult.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.VenueQuery_ResponseAdapter
import com.garlenex.graphql.adapter.VenueQuery_VariablesAdapter
import com.garlenex.graphql.fragment.VenueResult

data class VenueQuery(
  val id: Int
) : Query<VenueQuery.Data> {
  /**
   * obj() makes the response adapter read the root JSON object into Data.
   */
  override fun adapter(): Adapter<Data> = VenueQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.garlenex.graphql.type.Query.type
  )
  .selections(selections = com.garlenex.graphql.selections.VenueQuerySelections.INSTANCE.selections)
  .build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Writes the id field as $id, which the document then places inside the venues filter list.
    VenueQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * listingsSearch is non-null. An unknown id should show up as an empty results list or a null
   * venue rather than a null root.
   */
  data class Data(
    val listingsSearch: ListingsSearch
  ) : Query.Data

  data class ListingsSearch(
    val results: List<Result>
  )

  data class Result(
    val venue: Venue?
  )

  /**
   * The venue arrives as __typename plus the VenueResult fragment, so its fields are read from
   * fragments.venueResult.
   */
  data class Venue(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val venueResult: VenueResult
    )

  }
  companion object {
    const val OPERATION_ID: String = "dff000b9f834f46e84da52a36001fdb59e8c7125b73bc46312d68758110e53a1"
    /**
     * The request uses perPage: 1 with a single-venue filter, so callers normally take the first
     * result. The image url is requested with noQuery: true.
     */
    const val OPERATION_DOCUMENT = "query Venue(\$id: Int!) { listingsSearch(filters: { venues: [\$id] } , perPage: 1) { results { venue { __typename ...VenueResult } } } }  fragment VenueResult on Venue { id name website address { streetAddress extendedAddress locality region postalCode } geocodeLatitude geocodeLongitude image { url(noQuery: true) } }"
    const val OPERATION_NAME: String = "Venue"
  }
}
