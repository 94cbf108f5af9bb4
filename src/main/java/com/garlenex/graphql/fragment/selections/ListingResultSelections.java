package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledCondition;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.Aggregates;
import com.garlenex.graphql.type.CategoriesAggregate;
import com.garlenex.graphql.type.Listing;
import com.garlenex.graphql.type.RangeAggregate;
import com.garlenex.graphql.type.StringAggregate;
import com.garlenex.graphql.type.VenuesAggregate;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Selections for a paged listing search: page counters, the results, and optional aggregates.
 */
public final class ListingResultSelections {

    @NotNull
    public static final ListingResultSelections INSTANCE = new ListingResultSelections();

    @NotNull
    private static final List<CompiledSelection> aggregateSelections;

    @NotNull
    private static final List<CompiledSelection> facetFields;

    @NotNull
    private static final List<CompiledSelection> keyFields;

    @NotNull
    private static final List<CompiledSelection> listableSelections;

    @NotNull
    private static final List<CompiledSelection> pageSelections;

    @NotNull
    private static final List<CompiledSelection> rangeFields;

    @NotNull
    private static final List<CompiledSelection> venueFields;

    static {
        // Each result is matched on __typename, and for Event or Listing it gets the full card
        // selection from ListingCardSelections.
        listableSelections = CollectionsKt.m(new CompiledSelection[]{new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a)).c(), new CompiledFragment.Builder("Listable", CollectionsKt.m(new String[]{"Event", "Listing"})).b(ListingCardSelections.INSTANCE.getSelections()).a()});
        facetFields = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("key", CompiledGraphQL.b(CompiledGraphQL.b)).c(), new CompiledField.Builder("name", CompiledGraphQL.b(CompiledGraphQL.a)).c(), new CompiledField.Builder("slug", CompiledGraphQL.b(CompiledGraphQL.a)).c()});
        keyFields = CollectionsKt.e(new CompiledField.Builder("key", CompiledGraphQL.b(CompiledGraphQL.a)).c());
        rangeFields = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("key", CompiledGraphQL.b(CompiledGraphQL.a)).c(), new CompiledField.Builder("from", CompiledGraphQL.c).c(), new CompiledField.Builder("to", CompiledGraphQL.c).c()});
        venueFields = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("key", CompiledGraphQL.b(CompiledGraphQL.b)).c(), new CompiledField.Builder("name", CompiledGraphQL.a).c()});
        // Four facet lists. Categories and venues use a key plus a name, neighborhoods use only a
        // key, and price ranges use a key with from and to bounds.
        aggregateSelections = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("categories", CompiledGraphQL.a(CompiledGraphQL.b(CategoriesAggregate.Companion.getType()))).e(facetFields).c(), new CompiledField.Builder("neighborhoods", CompiledGraphQL.a(CompiledGraphQL.b(StringAggregate.Companion.getType()))).e(keyFields).c(), new CompiledField.Builder("priceRanges", CompiledGraphQL.a(CompiledGraphQL.b(RangeAggregate.Companion.getType()))).e(rangeFields).c(), new CompiledField.Builder("venues", CompiledGraphQL.a(CompiledGraphQL.b(VenuesAggregate.Companion.getType()))).e(venueFields).c()});
        // globalAggregates carries CompiledCondition("withAggregates", false), so the whole
        // aggregate block depends on that variable. The paging fields and results do not.
        pageSelections = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("nextPage", CompiledGraphQL.b).c(), new CompiledField.Builder("perPage", CompiledGraphQL.b).c(), new CompiledField.Builder("total", CompiledGraphQL.b(CompiledGraphQL.b)).c(), new CompiledField.Builder("totalPages", CompiledGraphQL.b).c(), new CompiledField.Builder("results", CompiledGraphQL.b(CompiledGraphQL.a(CompiledGraphQL.b(Listing.Companion.getType())))).e(listableSelections).c(), new CompiledField.Builder("globalAggregates", CompiledGraphQL.b(Aggregates.Companion.getType())).d(CollectionsKt.e(new CompiledCondition("withAggregates", false))).e(aggregateSelections).c()});
    }

    private ListingResultSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return pageSelections;
    }
}
