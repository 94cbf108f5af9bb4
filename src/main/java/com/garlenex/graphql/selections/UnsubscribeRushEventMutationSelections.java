package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.fragment.selections.RushResultSelections;
import com.garlenex.graphql.type.Rush;
import com.garlenex.graphql.type.UnsubscribeRushEventPayload;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Selections for the unsubscribeRushEvent mutation. It takes the event variable and reads errors
 * and the resulting rush.
 */
@SuppressWarnings("unchecked")
public final class UnsubscribeRushEventMutationSelections {
    private static final List<CompiledSelection> typenameAndRushFragment;
    private static final List<CompiledSelection> rushPayloadFields;
    private static final List<CompiledSelection> unsubscribeRushEventSelections;

    static {
        new UnsubscribeRushEventMutationSelections();

        // __typename tells whether the rush came back as LockedRush or UnlockedRush. The
        // RushResultSelections fields apply to both, and they are shared with the subscribe and
        // unlock mutations.
        typenameAndRushFragment = CollectionsKt.m(new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a)).c(),
                (new CompiledFragment.Builder("Rush", CollectionsKt.m("LockedRush", "UnlockedRush"))).b(RushResultSelections.INSTANCE.getSelections()).a());
        // errors is read beside rush, which is declared as Rush. This list must exist before
        // unsubscribeRushEventSelections embeds it.
        rushPayloadFields = CollectionsKt.m(
                (new CompiledField.Builder("errors", CompiledGraphQL.b(CompiledGraphQL.a(CompiledGraphQL.b(CompiledGraphQL.a))))).c(),
                (new CompiledField.Builder("rush", Rush.Companion.getType())).e(typenameAndRushFragment).c()
        );
        unsubscribeRushEventSelections = CollectionsKt.e(
                (new CompiledField.Builder("unsubscribeRushEvent", UnsubscribeRushEventPayload.Companion.getType())).b(
                        CollectionsKt.e(new CompiledArgument("event", new CompiledVariable("event"), false, 4, null))
                ).e(rushPayloadFields).c()
        );
    }

    private UnsubscribeRushEventMutationSelections () {}
}
