package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.EnumDescriptor;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Selections for listingSortMethods, which reads a name and a label from each EnumDescriptor. The
 * query takes no arguments.
 */
@SuppressWarnings("unchecked")
public final class ListingsSortMethodsQuerySelections {
    private static final List<CompiledSelection> nameLabelFields;
    private static final List<CompiledSelection> listingSortMethodsSelections;

    static {
        new ListingsSortMethodsQuerySelections();

        nameLabelFields = CollectionsKt.m(new CompiledField.Builder("name", CompiledGraphQL.b(CompiledGraphQL.a)).c(),
                new CompiledField.Builder("label", CompiledGraphQL.a).c());

        // nameLabelFields is assigned above because this field embeds it.
        listingSortMethodsSelections = CollectionsKt.e(
                (new CompiledField.Builder("listingSortMethods", CompiledGraphQL.b(CompiledGraphQL.a(CompiledGraphQL.b(EnumDescriptor.Companion.getType())))))
                        .e(nameLabelFields)
                        .c()
        );
    }

    private ListingsSortMethodsQuerySelections() {}
}
