/*
 * Defines a GraphQL query, with no variables, that reads the five most recently updated search
 * queries of the current user, reached through me. The limit and the sort order are fixed inside
 * the document, so serializeVariables writes nothing. The response adapter decodes the reply into
 * Data, and the data is reached through me, then searchQueries, then the RecentSearches fragment.
 */
package com.garlenex.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.garlenex.graphql.adapter.RecentSearchesQuery_ResponseAdapter
import com.garlenex.graphql.fragment.RecentSearches

/**
 * Fetch the last five searches made by the user, most recently updated first
 */
class RecentSearchesQuery : Query<RecentSearchesQuery.Data> {
    override fun id(): String {
        return "108d31da5555e281aeac3e184e559e38c1db792ab90702188d4ef6c029c47522"
    }

    override fun name(): String {
        return "RecentSearches"
    }

    override fun document(): String {
        // orderBy sorts on updated_at in descending order, so the newest search comes first. The
        // fragment renames nodes to results, so each entry under results holds only its query
        // text.
        return "query RecentSearches { me { searchQueries(first: 5, orderBy: [{ field: \"updated_at\" direction: \"desc\" } ]) { __typename ...RecentSearches } } }  fragment RecentSearches on SearchQueryConnection { results: nodes { query } }"
    }

    override fun adapter(): Adapter<Data> = RecentSearchesQuery_ResponseAdapter.Data.obj()

    override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = com.garlenex.graphql.type.Query.type
    )
    .selections(selections = com.garlenex.graphql.selections.RecentSearchesQuerySelections.INSTANCE.selections)
    .build()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    }

    data class Data(val me: Me): Query.Data

    data class Me(val searchQueries: SearchQueries)

    /**
     * The connection's __typename is kept together with the fragment data, which sits under
     * fragments rather than directly on SearchQueries.
     */
    data class SearchQueries(val __typename: String, val fragments: Fragments) {
        data class Fragments(val recentSearches: RecentSearches)
    }

    companion object
}
