/*
 * Defines a GraphQL query for up to five upcoming listings by one artist, leaving out one event.
 * serializeVariables writes the constructor's two ids as variables through the variables adapter.
 * The response adapter decodes the reply into Data, where each result holds an OtherListing
 * fragment. The fragment and the result shape are the same as in the venue query; only the artists
 * filter differs.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.OtherListingsForArtistQuery_ResponseAdapter
import com.garlenex.graphql.adapter.OtherListingsForArtistQuery_VariablesAdapter
import com.garlenex.graphql.fragment.OtherListing

data class OtherListingsForArtistQuery(
    val eventExcludeId: Int,
    val artistId: Int
) : Query<OtherListingsForArtistQuery.Data> {
    override fun id(): String {
        return "dd3e4f4d566ed7f372df6dcd2382e476354bd29062bbd3751a4abc851d5c6ffa"
    }

    override fun name(): String {
        return "OtherListingsForArtist"
    }

    override fun document(): String {
        // The excluded event id and the artist id are each wrapped in a one-item list inside
        // filters. perPage limits the reply to five results in upcoming order. The fragment
        // renames eventId to id and titleAsHtml to title, so OtherListing exposes those fields
        // under the new names.
        return "query OtherListingsForArtist(\$eventExcludeId: Int!, \$artistId: Int!) { listingsSearch(filters: { excludeEvents: [\$eventExcludeId] artists: [\$artistId] } , sortBy: upcoming, perPage: 5) { results { __typename ...OtherListing } } }  fragment OtherListing on Listing { id: eventId title: titleAsHtml titleAsText location: eventLocation { name region locality } url availableDatesAndTimes(limit: 1) { dateAndTime } }"
    }

    override fun adapter(): Adapter<Data> = OtherListingsForArtistQuery_ResponseAdapter.Data.obj()

    override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = com.garlenex.graphql.type.Query.type
    )
    .selections(selections = com.garlenex.graphql.selections.OtherListingsForArtistQuerySelections.INSTANCE.selections)
    .build()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // Both ids are non-null in the document, so both are always written.
        OtherListingsForArtistQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    data class Data(val listingsSearch: ListingsSearch): Query.Data

    data class ListingsSearch(val results: List<Result>)

    /**
     * The fragment data sits under fragments next to __typename, not directly on Result.
     */
    data class Result(val __typename: String, val fragments: Fragments) {
        data class Fragments(val otherListing: OtherListing)
    }

    companion object
}
