/*
 * Defines the compiled GraphQL fields for one offer (its id, its name and the quantities it
 * allows), built once when the class loads and returned by getSelections.
 */
package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class OfferResultSelections {

    @NotNull
    public static final OfferResultSelections INSTANCE = new OfferResultSelections();

    @NotNull
    private static final List<CompiledSelection> offerFields;

    static {
        // All three fields are nullable; allowedQuantities may be null as a whole but cannot hold
        // null entries, so a reader needs one null check on the list rather than one per item.
        offerFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", CompiledGraphQL.CompiledIntType).build(), new CompiledField.Builder("name", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("allowedQuantities", new CompiledListType(new CompiledNotNullType(CompiledGraphQL.CompiledIntType))).build()});
    }

    private OfferResultSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return offerFields;
    }
}
