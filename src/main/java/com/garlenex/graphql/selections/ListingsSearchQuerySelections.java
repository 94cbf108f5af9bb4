package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.fragment.selections.ListingResultSelections;
import com.garlenex.graphql.type.Results;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Selections for the full listings search. Every argument, including sortBy, is bound to a caller
 * variable of the same name, so all five must be supplied under those names.
 */
@SuppressWarnings("unchecked")
public final class ListingsSearchQuerySelections {
    private static final List<CompiledSelection> typenameAndResultFragment;
    private static final List<CompiledSelection> listingsSearchSelections;

    static {
        new ListingsSearchQuerySelections();

        // __typename is read alongside the fragment so the response object can be checked against
        // its single type condition "Results". The fragment's fields come from
        // ListingResultSelections.
        typenameAndResultFragment = CollectionsKt.m(new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a)).c(),
                new CompiledFragment.Builder("Results", CollectionsKt.e("Results")).b(ListingResultSelections.INSTANCE.getSelections()).a());

        // This must run after typenameAndResultFragment is assigned, or the field would embed
        // null.
        listingsSearchSelections = CollectionsKt.e(
                (new CompiledField.Builder("listingsSearch", CompiledGraphQL.b(Results.Companion.getType())))
                        .b(CollectionsKt.m(new CompiledArgument("filters", new CompiledVariable("filters"), false, 4, null),
                                new CompiledArgument("page", new CompiledVariable("page"), false, 4, null),
                                new CompiledArgument("perPage", new CompiledVariable("perPage"), false, 4, null),
                                new CompiledArgument("query", new CompiledVariable("query"), false, 4, null),
                                new CompiledArgument("sortBy", new CompiledVariable("sortBy"), false, 4, null)))
                        .e(typenameAndResultFragment)
                        .c()
        );
    }

    private ListingsSearchQuerySelections() {}
}
