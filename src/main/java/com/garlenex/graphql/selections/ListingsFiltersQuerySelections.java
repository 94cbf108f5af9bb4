package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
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

/**
 * Static selection tree for the listings filter query. It calls listingsSearch but reads only the
 * result total and globalAggregates, never the listing entries.
 */
@SuppressWarnings("unchecked")
public final class ListingsFiltersQuerySelections {
    private static final List<CompiledSelection> itemFields;
    private static final List<CompiledSelection> keyFields;
    private static final List<CompiledSelection> rangeFields;
    private static final List<CompiledSelection> keyNameFields;
    private static final List<CompiledSelection> aggregateFields;
    private static final List<CompiledSelection> resultFields;
    @NotNull
    private static final List<CompiledSelection> listingsSearchSelections;

    static {
        // This creates one instance and drops it. Since the constructor is private, no other code
        // can create one.
        new ListingsFiltersQuerySelections();

        // Leaf lists are assigned first because aggregateFields and resultFields embed them. A
        // static final that is read before its assignment is still null.
        itemFields = kotlin.collections.CollectionsKt.m(new CompiledField.Builder("key", CompiledGraphQL.b(CompiledGraphQL.b)).c(),
                new CompiledField.Builder("name", CompiledGraphQL.b(CompiledGraphQL.a)).c(),
                new CompiledField.Builder("slug", CompiledGraphQL.b(CompiledGraphQL.a)).c());

        keyFields = kotlin.collections.CollectionsKt.e(new CompiledField.Builder("key", CompiledGraphQL.b(CompiledGraphQL.a)).c());

        rangeFields = kotlin.collections.CollectionsKt.m(new CompiledField.Builder("key", CompiledGraphQL.b(CompiledGraphQL.a)).c(),
                new CompiledField.Builder("from", CompiledGraphQL.c).c(),
                new CompiledField.Builder("to", CompiledGraphQL.c).c());

        keyNameFields = kotlin.collections.CollectionsKt.m(new CompiledField.Builder("key", CompiledGraphQL.b(CompiledGraphQL.b)).c(),
                new CompiledField.Builder("name", CompiledGraphQL.a).c());

        // Each name must match a field on Aggregates, and each sub-list must match the element
        // type named beside it. Categories take key, name and slug; neighborhoods take only key;
        // price ranges take key, from and to; venues take key and name.
        aggregateFields = kotlin.collections.CollectionsKt.m(new CompiledField.Builder("categories", CompiledGraphQL.a(CompiledGraphQL.b(CategoriesAggregate.Companion.getType()))).e(itemFields).c(),
                new CompiledField.Builder("neighborhoods", CompiledGraphQL.a(CompiledGraphQL.b(StringAggregate.Companion.getType()))).e(keyFields).c(),
                new CompiledField.Builder("priceRanges", CompiledGraphQL.a(CompiledGraphQL.b(RangeAggregate.Companion.getType()))).e(rangeFields).c(),
                new CompiledField.Builder("venues", CompiledGraphQL.a(CompiledGraphQL.b(VenuesAggregate.Companion.getType()))).e(keyNameFields).c());

        resultFields = kotlin.collections.CollectionsKt.m(new CompiledField.Builder("total", CompiledGraphQL.b(CompiledGraphQL.b)).c(),
                new CompiledField.Builder("globalAggregates", CompiledGraphQL.b(Aggregates.Companion.getType())).e(aggregateFields).c());

        // page and perPage are the literal 1, not variables, because no listing entries are
        // selected here. filters and query are read from caller variables with those exact names.
        listingsSearchSelections = kotlin.collections.CollectionsKt.e(new CompiledField.Builder("listingsSearch", CompiledGraphQL.b(Results.Companion.getType())).b(kotlin.collections.CollectionsKt.m(new CompiledArgument("filters", new CompiledVariable("filters"), false, 4, null), new CompiledArgument("page", 1, false, 4, null), new CompiledArgument("perPage", 1, false, 4, null), new CompiledArgument("query", new CompiledVariable("query"), false, 4, null))).e(resultFields).c());
    }
    private ListingsFiltersQuerySelections() {}
}
