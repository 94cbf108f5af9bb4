package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.fragment.selections.RushResultSelections;
import com.garlenex.graphql.type.UnlockRushEventPayload;
import com.garlenex.graphql.type.UnlockedRush;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Selections for the unlockRushEvent mutation. It takes the event variable and reads errors and
 * the resulting rush.
 */
@SuppressWarnings("unchecked")
public final class UnlockRushEventMutationSelections {
    private static final List<CompiledSelection> typenameAndRushFragment;
    private static final List<CompiledSelection> rushPayloadFields;

    private static final List<CompiledSelection> unlockRushEventSelections;

    static {
        new UnlockRushEventMutationSelections();

        // The fragment lists both LockedRush and UnlockedRush, even though rush is declared
        // UnlockedRush here. It shares RushResultSelections with the subscribe and unsubscribe
        // mutations, so a change there affects all three.
        typenameAndRushFragment = CollectionsKt.m(
                (new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a))).c(),
                (new CompiledFragment.Builder("Rush", CollectionsKt.m(new String[]{"LockedRush", "UnlockedRush"}))).b(RushResultSelections.INSTANCE.getSelections()).a()
        );

        // errors is selected beside rush, so a response can report errors whether or not a rush is
        // returned.
        rushPayloadFields = CollectionsKt.m(
                (new CompiledField.Builder("errors", CompiledGraphQL.b(CompiledGraphQL.a(CompiledGraphQL.b(CompiledGraphQL.a))))).c(),
                (new CompiledField.Builder("rush", UnlockedRush.Companion.getType())).e(typenameAndRushFragment).c()
        );

        unlockRushEventSelections = CollectionsKt.e(
                (new CompiledField.Builder("unlockRushEvent", UnlockRushEventPayload.Companion.getType())).b(
                        CollectionsKt.e(new CompiledArgument("event", new CompiledVariable("event"), false, 4, null))
                ).e(rushPayloadFields).c()
        );
    }

    private UnlockRushEventMutationSelections () {}
}
