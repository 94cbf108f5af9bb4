/*
 * Defines the compiled GraphQL selection for a page of recent searches: a nodes list returned as
 * results, in which each node gives its query string.
 */
package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.SearchQuery;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class RecentSearchesSelections {

    @NotNull
    public static final RecentSearchesSelections INSTANCE = new RecentSearchesSelections();

    @NotNull
    private static final List<CompiledSelection> queryFields;

    @NotNull
    private static final List<CompiledSelection> resultSelections;

    static {
        queryFields = CollectionsKt.listOf(new CompiledField.Builder("query", CompiledGraphQL.CompiledStringType).build());
        // None of the list, its SearchQuery items or the query string is marked non-null, so a
        // reader must check each level for null.
        resultSelections = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledListType(SearchQuery.Companion.getType())).alias("results").selections(queryFields).build());
    }

    private RecentSearchesSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        // Returns this top-level list, which is built once when the class loads.
        return resultSelections;
    }
}
