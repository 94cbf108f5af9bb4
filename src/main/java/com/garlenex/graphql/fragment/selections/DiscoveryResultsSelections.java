package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.DiscoveryFeed_Section_Content;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Selections for discovery feed section content: a "nodes" list whose items are either listing
 * cards or categories.
 */
public final class DiscoveryResultsSelections {

    @NotNull
    public static final DiscoveryResultsSelections INSTANCE = new DiscoveryResultsSelections();

    @NotNull
    private static final List<CompiledSelection> categoryFields;

    @NotNull
    private static final List<CompiledSelection> itemSelections;

    @NotNull
    private static final List<CompiledSelection> resultsSelections;

    static {
        categoryFields = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("id", CompiledGraphQL.b(CompiledGraphQL.b)).c(), new CompiledField.Builder("imageUrl", CompiledGraphQL.a).c(), new CompiledField.Builder("name", CompiledGraphQL.a).c()});
        // __typename comes first so each item's concrete type is known. The Listable fragment
        // applies to both Event and Listing and reuses ListingCardSelections, so edits there
        // change these results too.
        itemSelections = CollectionsKt.m(new CompiledSelection[]{new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a)).c(), new CompiledFragment.Builder("Listable", CollectionsKt.m(new String[]{"Event", "Listing"})).b(ListingCardSelections.INSTANCE.getSelections()).a(), new CompiledFragment.Builder("Category", CollectionsKt.e("Category")).b(categoryFields).a()});
        resultsSelections = CollectionsKt.e(new CompiledField.Builder("nodes", CompiledGraphQL.a(DiscoveryFeed_Section_Content.Companion.getType())).a("results").e(itemSelections).c());
    }

    private DiscoveryResultsSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return resultsSelections;
    }
}
