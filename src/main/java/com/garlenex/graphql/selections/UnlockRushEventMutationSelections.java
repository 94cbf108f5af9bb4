/*
 * Builds the compiled selections for the unlockRushEvent mutation, which takes one event variable
 * and reads back an errors list and an optional rush shaped by the RushResultSelections fragment.
 * The static block builds typename and fragment, then the payload fields, then the mutation root,
 * in that order because each step nests the previous list; getSelections returns the root.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.fragment.selections.RushResultSelections;
import com.garlenex.graphql.type.UnlockRushEventPayload;
import com.garlenex.graphql.type.UnlockedRush;

import java.util.List;

import kotlin.collections.CollectionsKt;

@SuppressWarnings("unchecked")
public final class UnlockRushEventMutationSelections {
    public static final UnlockRushEventMutationSelections INSTANCE;
    private static final List<CompiledSelection> typenameAndRushFragment;
    private static final List<CompiledSelection> rushPayloadFields;

    private static final List<CompiledSelection> unlockRushEventSelections;

    static {
        INSTANCE = new UnlockRushEventMutationSelections();

        // __typename is selected so the parser can test the returned type against the fragment's
        // possible types, LockedRush and UnlockedRush, before applying the RushResultSelections
        // fields.
        typenameAndRushFragment = CollectionsKt.listOf(
                (new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType))).build(),
                (new CompiledFragment.Builder("Rush", CollectionsKt.listOf(new String[]{"LockedRush", "UnlockedRush"}))).selections(RushResultSelections.INSTANCE.getSelections()).build()
        );

        // errors is a non-null list of non-null strings. The rush field is declared with the
        // UnlockedRush type and may be null, and the fragment beneath it still lists both
        // LockedRush and UnlockedRush as possible types.
        rushPayloadFields = CollectionsKt.listOf(
                (new CompiledField.Builder("errors", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(CompiledGraphQL.CompiledStringType))))).build(),
                (new CompiledField.Builder("rush", UnlockedRush.Companion.getType())).selections(typenameAndRushFragment).build()
        );

        // The payload is nullable, and event is taken from the operation variable with the same
        // name.
        unlockRushEventSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("unlockRushEvent", UnlockRushEventPayload.Companion.getType())).arguments(
                        CollectionsKt.listOf(new CompiledArgument("event", new CompiledVariable("event"), false))
                ).selections(rushPayloadFields).build()
        );
    }

    private UnlockRushEventMutationSelections () {}

    public final List<CompiledSelection> getSelections() {
        // Returns the root list built once in the static block; every caller shares it.
        return unlockRushEventSelections;
    }
}
