/*
 * Builds the compiled selections for the unsubscribeRushEvent mutation, which takes one event
 * variable and reads back an errors list and an optional rush whose fields come from the
 * RushResultSelections fragment. The static block builds typename and fragment, then the payload
 * fields, then the root, each reading the previous list, and the tree matches the subscribe
 * mutation apart from the root field and payload type.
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
import com.garlenex.graphql.type.Rush;
import com.garlenex.graphql.type.UnsubscribeRushEventPayload;

import java.util.List;

import kotlin.collections.CollectionsKt;

@SuppressWarnings("unchecked")
public final class UnsubscribeRushEventMutationSelections {
    public static final UnsubscribeRushEventMutationSelections INSTANCE;
    private static final List<CompiledSelection> typenameAndRushFragment;
    private static final List<CompiledSelection> rushPayloadFields;
    private static final List<CompiledSelection> unsubscribeRushEventSelections;

    static {
        INSTANCE = new UnsubscribeRushEventMutationSelections();

        // The fragment's type condition is Rush, with possible types LockedRush and UnlockedRush;
        // __typename is selected so the parser can tell which one came back before applying the
        // fragment.
        typenameAndRushFragment = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(),
                (new CompiledFragment.Builder("Rush", CollectionsKt.listOf("LockedRush", "UnlockedRush"))).selections(RushResultSelections.INSTANCE.getSelections()).build());
        // errors is a non-null list of non-null strings, while rush, typed as Rush, has no
        // not-null wrapper and may be null.
        rushPayloadFields = CollectionsKt.listOf(
                (new CompiledField.Builder("errors", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(CompiledGraphQL.CompiledStringType))))).build(),
                (new CompiledField.Builder("rush", Rush.Companion.getType())).selections(typenameAndRushFragment).build()
        );
        // The payload may be null, and event is bound to the operation variable of the same name.
        unsubscribeRushEventSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("unsubscribeRushEvent", UnsubscribeRushEventPayload.Companion.getType())).arguments(
                        CollectionsKt.listOf(new CompiledArgument("event", new CompiledVariable("event"), false))
                ).selections(rushPayloadFields).build()
        );
    }

    private UnsubscribeRushEventMutationSelections () {}

    public final List<CompiledSelection> getSelections() {
        // Returns the root list built once in the static block; every caller shares it.
        return unsubscribeRushEventSelections;
    }
}
