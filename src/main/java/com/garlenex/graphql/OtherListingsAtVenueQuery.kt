/*
 * Defines a GraphQL query for up to five upcoming listings at one venue, leaving out one event.
 * serializeVariables writes the two constructor values as variables through the variables adapter.
 * The response adapter decodes the reply into Data, where each result carries an OtherListing
 * fragment. Because this is a data class, two queries with the same ids compare equal.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.OtherListingsAtVenueQuery_ResponseAdapter
import com.garlenex.graphql.adapter.OtherListingsAtVenueQuery_VariablesAdapter
import com.garlenex.graphql.fragment.OtherListing

data class OtherListingsAtVenueQuery(
    val eventExcludeId: Int,
    val venueId: Int
) : Query<OtherListingsAtVenueQuery.Data> {
    override fun id(): String {
        return "01d95ef3b065a7413f2434888ce1243d1dc8f19e6a96f7042e881d485a187be6"
    }

    override fun name(): String {
        return "OtherListingsAtVenue"
    }

    override fun document(): String {
        // The excluded event id is wrapped in a one-item excludeEvents list, and the venue id in a
        // one-item venues list. perPage caps the results at five, and
        // availableDatesAndTimes(limit: 1) asks for only the first date and time of each listing.
        return "query OtherListingsAtVenue(\$eventExcludeId: Int!, \$venueId: Int!) { listingsSearch(filters: { excludeEvents: [\$eventExcludeId] venues: [\$venueId] } , sortBy: upcoming, perPage: 5) { results { __typename ...OtherListing } } }  fragment OtherListing on Listing { id: eventId title: titleAsHtml titleAsText location: eventLocation { name region locality } url availableDatesAndTimes(limit: 1) { dateAndTime } }"
    }

    override fun adapter(): Adapter<Data> = OtherListingsAtVenueQuery_ResponseAdapter.Data.obj()

    override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = com.garlenex.graphql.type.Query.type
    )
    .selections(selections = com.garlenex.graphql.selections.OtherListingsAtVenueQuerySelections.INSTANCE.selections)
    .build()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // Both values are declared Int! in the document, so both must always be written.
        OtherListingsAtVenueQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    data class Data(val listingsSearch: ListingsSearch): Query.Data

    data class ListingsSearch(val results: List<Result>)

    /**
     * __typename is read from the reply next to the fragment fields, which are grouped under
     * fragments rather than placed directly on Result.
     */
    data class Result(val __typename: String, val fragments: Fragments) {
        data class Fragments(val otherListing: OtherListing)
    }

    companion object
}
