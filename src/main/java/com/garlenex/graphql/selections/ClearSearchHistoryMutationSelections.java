/*
 * Describes a mutation that clears the search history and reads back only the errors from its
 * payload. The payload is nullable, but when it is present, errors is a non-null list of non-null
 * strings. An empty list is therefore the only way it can carry nothing. The errors list is built
 * first because clearSearchHistory takes it as its sub-selection.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.ClearSearchHistoryPayload;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class ClearSearchHistoryMutationSelections {
    @NotNull
    public static final ClearSearchHistoryMutationSelections INSTANCE;
    @NotNull
    private static final List<CompiledSelection> errorsSelections;

    @NotNull
    private static final List<CompiledSelection> mutationSelections;

    private ClearSearchHistoryMutationSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return mutationSelections;
    }

    static {
        // Singleton instance
        INSTANCE = new ClearSearchHistoryMutationSelections();
        List<CompiledSelection> errors;
        List<CompiledSelection> mutation;
        errors = CollectionsKt.listOf(new CompiledField.Builder("errors", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(CompiledGraphQL.CompiledStringType)))).build());
        errorsSelections = errors;
        mutation = CollectionsKt.listOf(new CompiledField.Builder("clearSearchHistory", ClearSearchHistoryPayload.Companion.getType()).selections(errors).build());
        mutationSelections = mutation;
    }
}
