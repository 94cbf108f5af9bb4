/*
 * Holds the compiled selections for a query with a single root field, listingSortMethods, which
 * returns name and label pairs. nameLabelFields is assigned first because the root field nests it,
 * and getSelections returns the root list.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.EnumDescriptor;

import java.util.List;

import kotlin.collections.CollectionsKt;

@SuppressWarnings("unchecked")
public final class ListingsSortMethodsQuerySelections {
    public static final ListingsSortMethodsQuerySelections INSTANCE;
    private static final List<CompiledSelection> nameLabelFields;
    private static final List<CompiledSelection> listingSortMethodsSelections;

    static {
        INSTANCE = new ListingsSortMethodsQuerySelections();

        // name is required, while label may be null in the response.
        nameLabelFields = CollectionsKt.listOf(new CompiledField.Builder("name", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(),
                new CompiledField.Builder("label", CompiledGraphQL.CompiledStringType).build());

        // Both the list and each of its elements are non-null, and the field takes no arguments,
        // so the query needs no variables.
        listingSortMethodsSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("listingSortMethods", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(EnumDescriptor.Companion.getType())))))
                        .selections(nameLabelFields)
                        .build()
        );
    }

    private ListingsSortMethodsQuerySelections() {}

    public final List<CompiledSelection> getSelections() {
        return listingSortMethodsSelections;
    }
}
