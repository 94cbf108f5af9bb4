package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.fragment.selections.RecentSearchesSelections;
import com.garlenex.graphql.type.SearchQueryConnection;
import com.garlenex.graphql.type.User;

import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Selections for the searchQueries connection under me. All arguments are literals, so this query
 * takes no variables.
 */
@SuppressWarnings("unchecked")
public final class RecentSearchesQuerySelections {
    private static final List<CompiledSelection> typenameAndSearchFragment;
    private static final List<CompiledSelection> searchQueriesSelections;
    private static final List<CompiledSelection> meSelections;

    static {
        new RecentSearchesQuerySelections();

        // __typename lets the response be matched against the SearchQueryConnection type
        // condition. The fragment's fields come from RecentSearchesSelections.
        typenameAndSearchFragment = CollectionsKt.m(new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a)).c(),
                (new CompiledFragment.Builder("SearchQueryConnection", CollectionsKt.e("SearchQueryConnection"))).b(RecentSearchesSelections.INSTANCE.getSelections()).a());
        // first 5 with orderBy field "updated_at" and direction "desc" yields the five most
        // recently updated search queries. Changing either string changes which rows come back.
        searchQueriesSelections = CollectionsKt.e(
                (new CompiledField.Builder("searchQueries", CompiledGraphQL.b(SearchQueryConnection.Companion.getType())))
                        .b(CollectionsKt.m(
                                new CompiledArgument("first", 5, false, 4, null),
                                (new CompiledArgument("orderBy", CollectionsKt.e(MapsKt.j(
                                        new Pair[]{
                                                TuplesKt.to("field", "updated_at"),
                                                TuplesKt.to("direction", "desc")
                                        })), false, 4, null))
                        ))
                        .e(typenameAndSearchFragment)
                        .c()
        );

        // This is the outermost field, so it must be built after searchQueriesSelections.
        meSelections = CollectionsKt.e(
                (new CompiledField.Builder("me", CompiledGraphQL.b(User.Companion.getType())))
                        .e(searchQueriesSelections)
                        .c()
        );
    }

    private RecentSearchesQuerySelections() {}
}
