/*
 * Builds, once when the class loads, the nested tree of compiled GraphQL selections for a
 * listingsSearch query that asks only for the result total and the global filter aggregates, and
 * hands that tree out through getSelections. The static block works bottom-up: leaf field lists
 * for each kind of aggregate bucket, then the aggregates object that nests them, then the results
 * object, then the root field with its arguments. Each later list reads lists assigned before it,
 * so the assignments must stay in this order; a blank static final cannot be read by simple name
 * before it is assigned.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.type.Aggregates;
import com.garlenex.graphql.type.CategoriesAggregate;
import com.garlenex.graphql.type.RangeAggregate;
import com.garlenex.graphql.type.Results;
import com.garlenex.graphql.type.StringAggregate;
import com.garlenex.graphql.type.VenuesAggregate;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
public final class ListingsFiltersQuerySelections {
    @NotNull
    public static final ListingsFiltersQuerySelections INSTANCE;
    private static final List<CompiledSelection> itemFields;
    private static final List<CompiledSelection> keyFields;
    private static final List<CompiledSelection> rangeFields;
    private static final List<CompiledSelection> keyNameFields;
    private static final List<CompiledSelection> aggregateFields;
    private static final List<CompiledSelection> resultFields;
    @NotNull
    private static final List<CompiledSelection> listingsSearchSelections;

    static {
        // The one instance. Since the constructor is private, no other code can create one.
        INSTANCE = new ListingsFiltersQuerySelections();

        // Fields for each category bucket: an integer key plus name and slug strings, all
        // non-null. Used under categories below.
        itemFields = kotlin.collections.CollectionsKt.listOf(new CompiledField.Builder("key", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(),
                new CompiledField.Builder("name", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(),
                new CompiledField.Builder("slug", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build());

        // Neighborhood buckets carry only a non-null string key, unlike categories and venues,
        // whose key is an integer.
        keyFields = kotlin.collections.CollectionsKt.listOf(new CompiledField.Builder("key", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build());

        // Price range buckets: from and to are floats without the CompiledNotNullType wrapper, so
        // either bound may come back null in the response while key is always required.
        rangeFields = kotlin.collections.CollectionsKt.listOf(new CompiledField.Builder("key", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(),
                new CompiledField.Builder("from", CompiledGraphQL.CompiledFloatType).build(),
                new CompiledField.Builder("to", CompiledGraphQL.CompiledFloatType).build());

        // Venue buckets: the integer key is required and name is nullable, unlike categories,
        // where name is non-null.
        keyNameFields = kotlin.collections.CollectionsKt.listOf(new CompiledField.Builder("key", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(),
                new CompiledField.Builder("name", CompiledGraphQL.CompiledStringType).build());

        // Each aggregate is a list of non-null buckets, but the list itself is not wrapped in
        // CompiledNotNullType, so a whole aggregate may be null. Each entry pairs a bucket type
        // with the leaf list built above for it.
        aggregateFields = kotlin.collections.CollectionsKt.listOf(new CompiledField.Builder("categories", new CompiledListType(new CompiledNotNullType(CategoriesAggregate.Companion.getType()))).selections(itemFields).build(),
                new CompiledField.Builder("neighborhoods", new CompiledListType(new CompiledNotNullType(StringAggregate.Companion.getType()))).selections(keyFields).build(),
                new CompiledField.Builder("priceRanges", new CompiledListType(new CompiledNotNullType(RangeAggregate.Companion.getType()))).selections(rangeFields).build(),
                new CompiledField.Builder("venues", new CompiledListType(new CompiledNotNullType(VenuesAggregate.Companion.getType()))).selections(keyNameFields).build());

        // Total count and the globalAggregates object, both non-null. Nothing about the individual
        // listings is selected.
        resultFields = kotlin.collections.CollectionsKt.listOf(new CompiledField.Builder("total", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(),
                new CompiledField.Builder("globalAggregates", new CompiledNotNullType(Aggregates.Companion.getType())).selections(aggregateFields).build());

        // Root field. filters and query come from operation variables, while page and perPage are
        // fixed literal 1 values that callers cannot change.
        listingsSearchSelections = kotlin.collections.CollectionsKt.listOf(new CompiledField.Builder("listingsSearch", new CompiledNotNullType(Results.Companion.getType())).arguments(kotlin.collections.CollectionsKt.listOf(new CompiledArgument("filters", new CompiledVariable("filters"), false), new CompiledArgument("page", 1, false), new CompiledArgument("perPage", 1, false), new CompiledArgument("query", new CompiledVariable("query"), false))).selections(resultFields).build());
    }
    private ListingsFiltersQuerySelections() {}

    @NotNull
    public final List<CompiledSelection> getSelections() {
        // Returns the list built in the static block, so every call and every caller gets the same
        // tree.
        return listingsSearchSelections;
    }
}
