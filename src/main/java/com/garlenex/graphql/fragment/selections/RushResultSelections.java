/*
 * Describes, as Apollo compiled selections, the fields a rush result fragment reads: scalar rush
 * data, a nested content object, and a shows connection that is read only for UnlockedRush
 * objects. Each show node is read through the selections of RushShowResultSelections. The static
 * block builds the lists from the innermost outward, because each enclosing field takes its child
 * list through selections(). The intermediate lists are kept in private fields, and getSelections
 * exposes only the outermost one. The first call to
 * RushShowResultSelections.INSTANCE.getSelections() makes that class initialize before this list
 * is finished.
 */
package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.Rush_Content;
import com.garlenex.graphql.type.Rush_RushShow;
import com.garlenex.graphql.type.Rush_RushShowConnection;
import com.garlenex.graphql.type.Time;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class RushResultSelections {
    @NotNull
    public static final RushResultSelections INSTANCE = new RushResultSelections();

    @NotNull
    private static final List<CompiledSelection> contentSelections;

    @NotNull
    private static final List<CompiledSelection> rushShowSelections;

    @NotNull
    private static final List<CompiledSelection> nodesSelections;

    @NotNull
    private static final List<CompiledSelection> showsSelections;

    /**
     * Holds the list returned by getSelections. It ends with an inline fragment on UnlockedRush,
     * so shows is read only when the response's __typename is UnlockedRush.
     */
    @NotNull
    private static final List<CompiledSelection> rushSelections;

    private RushResultSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return rushSelections;
    }

    static {
        List<CompiledSelection> content;
        List<CompiledSelection> rushShow;
        List<CompiledSelection> rush;
        List<CompiledSelection> nodes;
        List<CompiledSelection> shows;
        // All four content fields are nullable strings with no sub-selections, so this list is a
        // leaf of the tree.
        content = CollectionsKt.listOf(new CompiledField.Builder("body", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("info", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("rushStarted", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("title", CompiledGraphQL.CompiledStringType).build());
        contentSelections = content;
        // __typename is selected beside the Rush_RushShow fragment so that each node's concrete
        // type can be matched against the fragment's single possible type before the show fields
        // are read.
        rushShow = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledFragment.Builder("Rush_RushShow", CollectionsKt.listOf("Rush_RushShow")).selections(RushShowResultSelections.INSTANCE.getSelections()).build());
        rushShowSelections = rushShow;
        // nodes is a nullable list of nullable Rush_RushShow, so the list itself or any entry in
        // it may come back null.
        nodes = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledListType(Rush_RushShow.Companion.getType())).selections(rushShow).build());
        nodesSelections = nodes;
        shows = CollectionsKt.listOf(new CompiledField.Builder("shows", new CompiledNotNullType(Rush_RushShowConnection.Companion.getType())).selections(nodes).build());
        showsSelections = shows;
        // Only startsAt, content and learnMoreContent are nullable here. __typename, id, active,
        // timezone and subscribed are wrapped in CompiledNotNullType.
        rush = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("id", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(), new CompiledField.Builder("active", new CompiledNotNullType(CompiledGraphQL.CompiledBooleanType)).build(), new CompiledField.Builder("startsAt", Time.Companion.getType()).build(), new CompiledField.Builder("timezone", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("subscribed", new CompiledNotNullType(CompiledGraphQL.CompiledBooleanType)).build(), new CompiledField.Builder("content", Rush_Content.Companion.getType()).selections(content).build(), new CompiledField.Builder("learnMoreContent", CompiledGraphQL.CompiledStringType).build(), new CompiledFragment.Builder("UnlockedRush", CollectionsKt.listOf("UnlockedRush")).selections(shows).build());
        rushSelections = rush;
    }
}
