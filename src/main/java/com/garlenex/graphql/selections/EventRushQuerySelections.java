/*
 * Describes a query that fetches one event by $eventId and reads its id and its rush. The rush's
 * fields come from RushResultSelections through a fragment. The lists are built inner first,
 * because each field takes its child list through selections(), and getSelections returns the
 * event root.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.fragment.selections.RushResultSelections;
import com.garlenex.graphql.type.Event;
import com.garlenex.graphql.type.Rush;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class EventRushQuerySelections {
    @NotNull
    public static final EventRushQuerySelections INSTANCE;
    @NotNull
    private static final List<CompiledSelection> rushTypeSelections;

    @NotNull
    private static final List<CompiledSelection> eventFieldSelections;

    @NotNull
    private static final List<CompiledSelection> querySelections;

    private EventRushQuerySelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return querySelections;
    }

    static {
        // Singleton instance
        INSTANCE = new EventRushQuerySelections();
        List<CompiledSelection> rushType;
        List<CompiledSelection> eventField;
        List<CompiledSelection> query;
        // The Rush fragment lists LockedRush and UnlockedRush as possible types, and __typename
        // lets a response of either type be matched. Inside RushResultSelections, only
        // UnlockedRush adds shows, so a LockedRush result carries no shows.
        rushType = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledFragment.Builder("Rush", CollectionsKt.listOf("LockedRush", "UnlockedRush")).selections(RushResultSelections.INSTANCE.getSelections()).build());
        rushTypeSelections = rushType;
        // The event id is non-null, but rush is nullable, so an event without a rush gives null
        // here.
        eventField = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(), new CompiledField.Builder("rush", Rush.Companion.getType()).selections(rushType).build());
        eventFieldSelections = eventField;
        // event is nullable and takes its id argument from the eventId variable.
        query = CollectionsKt.listOf(new CompiledField.Builder("event", Event.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument("id", new CompiledVariable("eventId"), false))).selections(eventField).build());
        querySelections = query;
    }
}
