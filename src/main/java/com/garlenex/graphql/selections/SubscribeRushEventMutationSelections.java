/*
 * Builds the compiled selections for the subscribeRushEvent mutation, which takes one event
 * variable and reads back an errors list and an optional rush whose fields come from the
 * RushResultSelections fragment. The static block builds typename and fragment first, then the
 * payload fields, then the mutation root, each reading the previous list.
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
import com.garlenex.graphql.type.SubscribeRushEventPayload;

import java.util.List;

import kotlin.collections.CollectionsKt;

@SuppressWarnings("unchecked")
public final class SubscribeRushEventMutationSelections {
    public static final SubscribeRushEventMutationSelections INSTANCE;
    private static final List<CompiledSelection> typenameAndRushFragment;
    private static final List<CompiledSelection> rushPayloadFields;
    private static final List<CompiledSelection> subscribeRushEventSelections;

    static {
        INSTANCE = new SubscribeRushEventMutationSelections();

        // The fragment's type condition is Rush, with possible types LockedRush and UnlockedRush,
        // so its fields are applied when the returned __typename is either of those; __typename is
        // selected so that check can be made.
        typenameAndRushFragment = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(),
                (new CompiledFragment.Builder("Rush", CollectionsKt.listOf("LockedRush", "UnlockedRush"))).selections(RushResultSelections.INSTANCE.getSelections()).build());
        // errors is a non-null list of non-null strings, so a response carries a list even when it
        // has no messages; rush has no not-null wrapper and may be null.
        rushPayloadFields = CollectionsKt.listOf(new CompiledField.Builder("errors", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(CompiledGraphQL.CompiledStringType)))).build(),
                (new CompiledField.Builder("rush", Rush.Companion.getType())).selections(typenameAndRushFragment).build());
        // The payload itself is nullable, and the only argument, event, comes from the operation
        // variable of the same name.
        subscribeRushEventSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("subscribeRushEvent", SubscribeRushEventPayload.Companion.getType()))
                        .arguments(CollectionsKt.listOf(
                                new CompiledArgument("event", new CompiledVariable("event"), false)
                        ))
                        .selections(rushPayloadFields)
                        .build()
        );
    }

    private SubscribeRushEventMutationSelections() {}

    public final List<CompiledSelection> getSelections() {
        // Returns the root list built once in the static block; every caller shares it.
        return subscribeRushEventSelections;
    }
}
