/*
 * Builds the compiled selections for a query that walks me, then discoveryFeed for one territory,
 * then its suggestedSections, and for each section reads the header title, the name and the
 * typename of the first content node. The static block assigns leaf lists first and the me root
 * last, since each field nests lists assigned before it, and getSelections returns the root. The
 * whole tree is fixed at class load; the only input is the territoryId variable.
 */
package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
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

@SuppressWarnings("unchecked")
public final class SuggestedSectionNamesQuerySelections {
    public static final SuggestedSectionNamesQuerySelections INSTANCE;
    private static final List<CompiledSelection> titleFields;
    private static final List<CompiledSelection> typenameFields;
    private static final List<CompiledSelection> nodesSelections;
    private static final List<CompiledSelection> sectionFields;
    private static final List<CompiledSelection> suggestedSectionsSelections;
    private static final List<CompiledSelection> discoveryFeedSelections;
    private static final List<CompiledSelection> meSelections;

    static {
        INSTANCE = new SuggestedSectionNamesQuerySelections();

        // title is required whenever a header is present, though the header field itself is
        // nullable below.
        titleFields = CollectionsKt.listOf(new CompiledField.Builder("title", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build());

        // Only __typename is read from each content node, so the response tells what kind of
        // content a section holds without loading that content.
        typenameFields = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build());

        // nodes is a list that may be null and whose elements may be null, since neither level is
        // wrapped in CompiledNotNullType.
        nodesSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("nodes", new CompiledListType(DiscoveryFeed_Section_Content.Companion.getType())))
                        .selections(typenameFields)
                        .build()
        );

        // content is asked with first set to the literal 1, so each section returns at most its
        // first node. header and content may be null; name is required.
        sectionFields = CollectionsKt.listOf(new CompiledField.Builder("header", DiscoveryFeed_Section_Header.Companion.getType()).selections(titleFields).build(),
                new CompiledField.Builder("name", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(),
                (new CompiledField.Builder("content", DiscoveryFeed_Section_ContentConnection.Companion.getType()))
                        .arguments(CollectionsKt.listOf(
                                new CompiledArgument("first", 1, false)
                        ))
                        .selections(nodesSelections)
                        .build());

        // suggestedSections may be null as a whole, but each listed section is non-null.
        suggestedSectionsSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("suggestedSections", new CompiledListType(new CompiledNotNullType(DiscoveryFeed_Section.Companion.getType()))))
                        .selections(sectionFields)
                        .build());

        // The schema argument is named territory while its value comes from a variable named
        // territoryId, so the operation's variable must use the latter name.
        discoveryFeedSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("discoveryFeed", new CompiledNotNullType(DiscoveryFeed.Companion.getType())))
                        .arguments(CollectionsKt.listOf(
                                new CompiledArgument("territory", new CompiledVariable("territoryId"), false)
                        ))
                        .selections(suggestedSectionsSelections)
                        .build()
        );

        // me is non-null and selects only discoveryFeed.
        meSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("me", new CompiledNotNullType(User.Companion.getType())))
                        .selections(discoveryFeedSelections)
                        .build()
        );
    }

    private SuggestedSectionNamesQuerySelections() {}

    public final List<CompiledSelection> getSelections() {
        // Returns the me root list built once in the static block; every caller shares it.
        return meSelections;
    }
}
