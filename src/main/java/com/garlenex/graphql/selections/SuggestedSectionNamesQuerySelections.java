package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.type.DiscoveryFeed;
import com.garlenex.graphql.type.DiscoveryFeed_Section;
import com.garlenex.graphql.type.DiscoveryFeed_Section_Content;
import com.garlenex.graphql.type.DiscoveryFeed_Section_ContentConnection;
import com.garlenex.graphql.type.DiscoveryFeed_Section_Header;
import com.garlenex.graphql.type.User;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Selections that read, under me, each suggested discovery feed section's name, its header title
 * and the type of its first content node.
 */
@SuppressWarnings("unchecked")
public final class SuggestedSectionNamesQuerySelections {
    private static final List<CompiledSelection> titleFields;
    private static final List<CompiledSelection> typenameFields;
    private static final List<CompiledSelection> nodesSelections;
    private static final List<CompiledSelection> sectionFields;
    private static final List<CompiledSelection> suggestedSectionsSelections;
    private static final List<CompiledSelection> discoveryFeedSelections;
    private static final List<CompiledSelection> meSelections;

    static {
        new SuggestedSectionNamesQuerySelections();

        titleFields = CollectionsKt.e(new CompiledField.Builder("title", CompiledGraphQL.b(CompiledGraphQL.a)).c());

        typenameFields = CollectionsKt.e(new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a)).c());

        // Only __typename is read for each node. Combined with first 1 below, this gives the type
        // of a section's leading content without loading that content.
        nodesSelections = CollectionsKt.e(
                (new CompiledField.Builder("nodes", CompiledGraphQL.a(DiscoveryFeed_Section_Content.Companion.getType())))
                        .e(typenameFields)
                        .c()
        );

        // content takes the literal first 1. Raising it returns more node typenames per section
        // but nothing more about each node.
        sectionFields = CollectionsKt.m(new CompiledField.Builder("header", DiscoveryFeed_Section_Header.Companion.getType()).e(titleFields).c(),
                new CompiledField.Builder("name", CompiledGraphQL.b(CompiledGraphQL.a)).c(),
                (new CompiledField.Builder("content", DiscoveryFeed_Section_ContentConnection.Companion.getType()))
                        .b(CollectionsKt.e(
                                new CompiledArgument("first", 1, false, 4, null)
                        ))
                        .e(nodesSelections)
                        .c());

        suggestedSectionsSelections = CollectionsKt.e(
                (new CompiledField.Builder("suggestedSections", CompiledGraphQL.a(CompiledGraphQL.b(DiscoveryFeed_Section.Companion.getType()))))
                        .e(sectionFields)
                        .c());

        // The territory argument is fed from a variable named territoryId, not territory, so
        // callers must use that name.
        discoveryFeedSelections = CollectionsKt.e(
                (new CompiledField.Builder("discoveryFeed", CompiledGraphQL.b(DiscoveryFeed.Companion.getType())))
                        .b(CollectionsKt.e(
                                new CompiledArgument("territory", new CompiledVariable("territoryId"), false, 4, null)
                        ))
                        .e(suggestedSectionsSelections)
                        .c()
        );

        // This is the outermost field and is assigned last, because each level embeds the list
        // assigned before it.
        meSelections = CollectionsKt.e(
                (new CompiledField.Builder("me", CompiledGraphQL.b(User.Companion.getType())))
                        .e(discoveryFeedSelections)
                        .c()
        );
    }

    private SuggestedSectionNamesQuerySelections() {}
}
