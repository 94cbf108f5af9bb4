/*
 * Defines a GraphQL query, with no variables, that asks the server for its listing sort methods,
 * each with a name and an optional label. Apollo sends the document text or its id. The response
 * adapter then decodes the JSON reply into Data, using the field selections attached to rootField.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.ListingsSortMethodsQuery_ResponseAdapter

/**
 * Fetches the available listing sort methods
 */
class ListingsSortMethodsQuery : Query<ListingsSortMethodsQuery.Data> {
    override fun id(): String {
        return "c03ba22a25b191405b1e1fd6cc8a0b31e62a65842b0948321be4c88521a1a37b"
    }

    override fun name(): String {
        return "ListingsSortMethods"
    }

    override fun document(): String {
        return "query ListingsSortMethods { listingSortMethods { name label } }"
    }

    override fun adapter(): Adapter<Data> = ListingsSortMethodsQuery_ResponseAdapter.Data.obj()

    override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = com.garlenex.graphql.type.Query.type
    )
    .selections(selections = com.garlenex.graphql.selections.ListingsSortMethodsQuerySelections.INSTANCE.selections)
    .build()

    /**
     * Writes nothing, because the document declares no variables.
     */
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    }

    data class Data(val listingSortMethods: List<ListingSortMethod>): Query.Data

    /**
     * label is nullable, so callers must handle a sort method that has no label; name is non-null.
     */
    data class ListingSortMethod(val name: String, val label: String?)

    companion object
}
