package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.fragment.selections.RushResultSelections;
import com.garlenex.graphql.type.Rush;
import com.garlenex.graphql.type.SubscribeRushEventPayload;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Selections for the subscribeRushEvent mutation. It takes the event variable and reads errors and
 * the resulting rush.
 */
@SuppressWarnings("unchecked")
public final class SubscribeRushEventMutationSelections {
    private static final List<CompiledSelection> typenameAndRushFragment;
    private static final List<CompiledSelection> rushPayloadFields;
    private static final List<CompiledSelection> subscribeRushEventSelections;

    static {
        new SubscribeRushEventMutationSelections();

        // The Rush fragment lists two possible types, LockedRush and UnlockedRush. __typename
        // tells which one came back, and the RushResultSelections fields apply to either.
        typenameAndRushFragment = CollectionsKt.m(new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a)).c(),
                (new CompiledFragment.Builder("Rush", CollectionsKt.m("LockedRush", "UnlockedRush"))).b(RushResultSelections.INSTANCE.getSelections()).a());
        // errors is selected next to rush, so a response can carry both. Here rush is declared as
        // Rush.
        rushPayloadFields = CollectionsKt.m(new CompiledField.Builder("errors", CompiledGraphQL.b(CompiledGraphQL.a(CompiledGraphQL.b(CompiledGraphQL.a)))).c(),
                (new CompiledField.Builder("rush", Rush.Companion.getType())).e(typenameAndRushFragment).c());
        subscribeRushEventSelections = CollectionsKt.e(
                (new CompiledField.Builder("subscribeRushEvent", SubscribeRushEventPayload.Companion.getType()))
                        .b(CollectionsKt.e(
                                new CompiledArgument("event", new CompiledVariable("event"), false, 4, null)
                        ))
                        .e(rushPayloadFields)
                        .c()
        );
    }

    private SubscribeRushEventMutationSelections() {}
}
