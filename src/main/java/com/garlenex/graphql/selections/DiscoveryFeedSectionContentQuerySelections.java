/*
 * Builds the selection tree for one page of a discovery feed section. It reads me, then
 * discoveryFeed for a territory, then a named section, then that section's content connection. The
 * content level combines the connection fields from DiscoveryResultsSelections with pageInfo and
 * totalCount. That way one response carries a page of items along with the cursor data for the
 * next request. Lists are built from pageInfo up to the me root, each passed to its parent through
 * selections(), and getSelections returns that root. The variables used are territoryId, name,
 * nextCursor and perPage.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.fragment.selections.DiscoveryResultsSelections;
import com.garlenex.graphql.type.DiscoveryFeed;
import com.garlenex.graphql.type.DiscoveryFeed_Section;
import com.garlenex.graphql.type.DiscoveryFeed_Section_ContentConnection;
import com.garlenex.graphql.type.PageInfo;
import com.garlenex.graphql.type.User;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class DiscoveryFeedSectionContentQuerySelections {
    @NotNull
    public static final DiscoveryFeedSectionContentQuerySelections INSTANCE;
    @NotNull
    private static final List<CompiledSelection> pageInfoSelections;

    @NotNull
    private static final List<CompiledSelection> contentSelections;

    @NotNull
    private static final List<CompiledSelection> sectionContentSelections;

    @NotNull
    private static final List<CompiledSelection> sectionSelections;

    @NotNull
    private static final List<CompiledSelection> discoveryFeedSelections;

    @NotNull
    private static final List<CompiledSelection> querySelections;

    private DiscoveryFeedSectionContentQuerySelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return querySelections;
    }

    static {
        // Singleton instance
        INSTANCE = new DiscoveryFeedSectionContentQuerySelections();
        List<CompiledSelection> pageInfo;
        List<CompiledSelection> content;
        List<CompiledSelection> sectionContent;
        List<CompiledSelection> section;
        List<CompiledSelection> discoveryFeed;
        List<CompiledSelection> query;
        // hasNextPage is always present in a response, while endCursor may be null.
        pageInfo = CollectionsKt.listOf(new CompiledField.Builder("hasNextPage", new CompiledNotNullType(CompiledGraphQL.CompiledBooleanType)).build(), new CompiledField.Builder("endCursor", CompiledGraphQL.CompiledStringType).build());
        pageInfoSelections = pageInfo;
        // The fragment's type condition names only DiscoveryFeed_Section_ContentConnection, the
        // same type as the content field. __typename is selected with it so the match can be
        // checked. pageInfo and totalCount are both non-null.
        content = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledFragment.Builder("DiscoveryFeed_Section_ContentConnection", CollectionsKt.listOf("DiscoveryFeed_Section_ContentConnection")).selections(DiscoveryResultsSelections.INSTANCE.getSelections()).build(), new CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfo.Companion.getType())).selections(pageInfo).build(), new CompiledField.Builder("totalCount", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build());
        contentSelections = content;
        // content is the only nullable link in the chain. The page position and page size come
        // entirely from the variables nextCursor (passed as after) and perPage (passed as first).
        sectionContent = CollectionsKt.listOf(new CompiledField.Builder("content", DiscoveryFeed_Section_ContentConnection.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument("after", new CompiledVariable("nextCursor"), false), new CompiledArgument("first", new CompiledVariable("perPage"), false))).selections(content).build());
        sectionContentSelections = sectionContent;
        // section is non-null, and it is chosen by the variable name.
        section = CollectionsKt.listOf(new CompiledField.Builder("section", new CompiledNotNullType(DiscoveryFeed_Section.Companion.getType())).arguments(CollectionsKt.listOf(new CompiledArgument("name", new CompiledVariable("name"), false))).selections(sectionContent).build());
        sectionSelections = section;
        // discoveryFeed is non-null and scoped by territoryId, which is passed as territory.
        discoveryFeed = CollectionsKt.listOf(new CompiledField.Builder("discoveryFeed", new CompiledNotNullType(DiscoveryFeed.Companion.getType())).arguments(CollectionsKt.listOf(new CompiledArgument("territory", new CompiledVariable("territoryId"), false))).selections(section).build());
        discoveryFeedSelections = discoveryFeed;
        // me is the non-null root, and every other selection hangs below it.
        query = CollectionsKt.listOf(new CompiledField.Builder("me", new CompiledNotNullType(User.Companion.getType())).selections(discoveryFeed).build());
        querySelections = query;
    }
}
