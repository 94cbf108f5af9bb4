/*
 * Builds, once when the class loads, the compiled GraphQL selection set for a discovery feed
 * section's content: a nodes list returned under the alias results, whose items are either
 * listable cards or categories. getSelections hands out the shared list. The Listable branch
 * reuses ListingCardSelections, so cards parse the same way here as in other result sets.
 */
package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.DiscoveryFeed_Section_Content;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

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
        // Must be assigned before itemSelections, which embeds it; static fields are set in
        // textual order, so swapping these lines would embed null.
        categoryFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(), new CompiledField.Builder("imageUrl", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("name", CompiledGraphQL.CompiledStringType).build()});
        // __typename is non-null because the parser needs it to decide which type condition
        // applies to each node: Listable (on Event or Listing) or Category.
        itemSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledFragment.Builder("Listable", CollectionsKt.listOf(new String[]{"Event", "Listing"})).selections(ListingCardSelections.INSTANCE.getSelections()).build(), new CompiledFragment.Builder("Category", CollectionsKt.listOf("Category")).selections(categoryFields).build()});
        resultsSelections = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledListType(DiscoveryFeed_Section_Content.Companion.getType())).alias("results").selections(itemSelections).build());
    }

    private DiscoveryResultsSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return resultsSelections;
    }
}
