/*
 * Builds the compiled selections for a query that reads the current user's stored search queries
 * through me and searchQueries and takes the fields of each connection from the
 * RecentSearchesSelections fragment. The static block assigns the innermost list first and the me
 * root last, because each field nests the list before it; getSelections returns the me list.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.fragment.selections.RecentSearchesSelections;
import com.garlenex.graphql.type.SearchQueryConnection;
import com.garlenex.graphql.type.User;

import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

@SuppressWarnings("unchecked")
public final class RecentSearchesQuerySelections {
    public static final RecentSearchesQuerySelections INSTANCE;
    private static final List<CompiledSelection> typenameAndSearchFragment;
    private static final List<CompiledSelection> searchQueriesSelections;
    private static final List<CompiledSelection> meSelections;

    static {
        INSTANCE = new RecentSearchesQuerySelections();

        // __typename is selected beside the inline fragment on SearchQueryConnection so the parser
        // can check the type before applying the fields from RecentSearchesSelections.
        typenameAndSearchFragment = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(),
                (new CompiledFragment.Builder("SearchQueryConnection", CollectionsKt.listOf("SearchQueryConnection"))).selections(RecentSearchesSelections.INSTANCE.getSelections()).build());
        // Every argument is a literal: first is 5, and orderBy is a one-element list holding the
        // map field updated_at, direction desc. So the query always asks for the first five
        // entries by updated_at descending and uses no variables.
        searchQueriesSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("searchQueries", new CompiledNotNullType(SearchQueryConnection.Companion.getType())))
                        .arguments(CollectionsKt.listOf(
                                new CompiledArgument("first", 5, false),
                                (new CompiledArgument("orderBy", CollectionsKt.listOf(MapsKt.mapOf(
                                        new Pair[]{
                                                TuplesKt.to("field", "updated_at"),
                                                TuplesKt.to("direction", "desc")
                                        })), false))
                        ))
                        .selections(typenameAndSearchFragment)
                        .build()
        );

        // me is non-null and selects nothing but searchQueries.
        meSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("me", new CompiledNotNullType(User.Companion.getType())))
                        .selections(searchQueriesSelections)
                        .build()
        );
    }

    private RecentSearchesQuerySelections() {}

    public final List<CompiledSelection> getSelections() {
        // Returns the me root list built once in the static block; every caller shares it.
        return meSelections;
    }
}
