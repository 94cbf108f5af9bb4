/*
 * Holds the compiled selection tree for a listingsSearch query that takes all five of its
 * arguments from operation variables and leaves the shape of the result to the
 * ListingResultSelections fragment. The static block first builds the typename-plus-fragment list
 * and then the root field that nests it, so that order is required; getSelections returns the root
 * list.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.fragment.selections.ListingResultSelections;
import com.garlenex.graphql.type.Results;

import java.util.List;

import kotlin.collections.CollectionsKt;

@SuppressWarnings("unchecked")
public final class ListingsSearchQuerySelections {
    public static final ListingsSearchQuerySelections INSTANCE;
    private static final List<CompiledSelection> typenameAndResultFragment;
    private static final List<CompiledSelection> listingsSearchSelections;

    static {
        INSTANCE = new ListingsSearchQuerySelections();

        // __typename is selected next to the inline fragment on Results so the parser can match
        // the concrete type against the fragment's possible types. The fragment's fields come from
        // ListingResultSelections, which must be initialised by the time this line runs.
        typenameAndResultFragment = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(),
                new CompiledFragment.Builder("Results", CollectionsKt.listOf("Results")).selections(ListingResultSelections.INSTANCE.getSelections()).build());

        // Unlike the filters query, page, perPage and sortBy are variables here too, so each
        // request chooses its own paging and sort order.
        listingsSearchSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("listingsSearch", new CompiledNotNullType(Results.Companion.getType())))
                        .arguments(CollectionsKt.listOf(new CompiledArgument("filters", new CompiledVariable("filters"), false),
                                new CompiledArgument("page", new CompiledVariable("page"), false),
                                new CompiledArgument("perPage", new CompiledVariable("perPage"), false),
                                new CompiledArgument("query", new CompiledVariable("query"), false),
                                new CompiledArgument("sortBy", new CompiledVariable("sortBy"), false)))
                        .selections(typenameAndResultFragment)
                        .build()
        );
    }

    private ListingsSearchQuerySelections() {}

    public final List<CompiledSelection> getSelections() {
        // Returns the root list built once in the static block; every caller shares it.
        return listingsSearchSelections;
    }
}
