/*
 * Builds the compiled GraphQL selections for one page of listing search results: paging counters,
 * the result cards and, when requested, global aggregates. Each result is parsed through the
 * shared ListingCardSelections fragment. The aggregates break down into categories, neighborhoods,
 * price ranges and venues, each with its own small field list.
 */
package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledCondition;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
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
        // __typename lets the parser pick the type, and the Listable fragment on Event or Listing
        // reuses the card selections, so search results and discovery cards share one shape.
        listableSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledFragment.Builder("Listable", CollectionsKt.listOf(new String[]{"Event", "Listing"})).selections(ListingCardSelections.INSTANCE.getSelections()).build()});
        // Category buckets have an int key plus a non-null name and slug.
        facetFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("key", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(), new CompiledField.Builder("name", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("slug", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build()});
        // Neighborhood buckets carry only a non-null string key.
        keyFields = CollectionsKt.listOf(new CompiledField.Builder("key", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build());
        // Price range buckets pair a string key with from and to bounds, and either bound may be
        // null.
        rangeFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("key", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("from", CompiledGraphQL.CompiledFloatType).build(), new CompiledField.Builder("to", CompiledGraphQL.CompiledFloatType).build()});
        // Venue buckets use an int key, as categories do, with a nullable name.
        venueFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("key", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(), new CompiledField.Builder("name", CompiledGraphQL.CompiledStringType).build()});
        // Each aggregate is a nullable list of non-null buckets; this list is built after the four
        // leaf lists it embeds.
        aggregateSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("categories", new CompiledListType(new CompiledNotNullType(CategoriesAggregate.Companion.getType()))).selections(facetFields).build(), new CompiledField.Builder("neighborhoods", new CompiledListType(new CompiledNotNullType(StringAggregate.Companion.getType()))).selections(keyFields).build(), new CompiledField.Builder("priceRanges", new CompiledListType(new CompiledNotNullType(RangeAggregate.Companion.getType()))).selections(rangeFields).build(), new CompiledField.Builder("venues", new CompiledListType(new CompiledNotNullType(VenuesAggregate.Companion.getType()))).selections(venueFields).build()});
        // total is the only non-null counter, and results is a non-null list of non-null items;
        // globalAggregates is requested only when the variable withAggregates is true, so
        // otherwise the response has no such field.
        pageSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("nextPage", CompiledGraphQL.CompiledIntType).build(), new CompiledField.Builder("perPage", CompiledGraphQL.CompiledIntType).build(), new CompiledField.Builder("total", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(), new CompiledField.Builder("totalPages", CompiledGraphQL.CompiledIntType).build(), new CompiledField.Builder("results", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(Listing.Companion.getType())))).selections(listableSelections).build(), new CompiledField.Builder("globalAggregates", new CompiledNotNullType(Aggregates.Companion.getType())).condition(CollectionsKt.listOf(new CompiledCondition("withAggregates", false))).selections(aggregateSelections).build()});
    }

    private ListingResultSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        // Returns the page-level list, which is the top of this selection set.
        return pageSelections;
    }
}
