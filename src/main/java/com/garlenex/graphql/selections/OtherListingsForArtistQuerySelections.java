package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.garlenex.graphql.fragment.selections.OtherListingSelections;
import com.garlenex.graphql.type.Listing;
import com.garlenex.graphql.type.Results;

import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Selections for other listings by one artist. The page size and sort order are fixed; only the
 * event and artist ids come from variables.
 */
@SuppressWarnings("unchecked")
public final class OtherListingsForArtistQuerySelections {
    private static final List<CompiledSelection> typenameAndListingFragment;
    private static final List<CompiledSelection> resultsFields;
    private static final List<CompiledSelection> listingsSearchSelections;

    static {
        new OtherListingsForArtistQuerySelections();

        // __typename is paired with the Listing fragment so each result's type can be checked
        // against "Listing" before the OtherListingSelections fields apply.
        typenameAndListingFragment = CollectionsKt.m(new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a)).c(),
                (new CompiledFragment.Builder("Listing", CollectionsKt.e("Listing")))
                        .b(OtherListingSelections.INSTANCE.getSelections())
                        .a()
        );

        resultsFields = CollectionsKt.e(
                (new CompiledField.Builder("results", CompiledGraphQL.b(CompiledGraphQL.a(CompiledGraphQL.b(Listing.Companion.getType())))))
                        .e(typenameAndListingFragment)
                        .c()

        );
        // filters is built inline: excludeEvents takes the eventExcludeId variable and artists
        // takes artistId. Callers must use those variable names rather than the filter keys.
        // perPage 5 and sortBy "upcoming" are literals, and no page argument is sent.
        listingsSearchSelections = CollectionsKt.e(
                (new CompiledField.Builder("listingsSearch", CompiledGraphQL.b(Results.Companion.getType())))
                        .b(CollectionsKt.m(
                                new CompiledArgument("filters", MapsKt.j(
                                        new Pair[]{
                                                TuplesKt.to(
                                                        "excludeEvents",
                                                        CollectionsKt.e(
                                                        new CompiledVariable("eventExcludeId"))
                                                ),
                                                TuplesKt.to(
                                                        "artists",
                                                        CollectionsKt.e(new CompiledVariable("artistId"))
                                                )
                                    }), false, 4, null),
                                new CompiledArgument("perPage", 5, false, 4, null),
                                new CompiledArgument("sortBy", "upcoming", false, 4, null)
                        ))
                        .e(resultsFields)
                        .c()
        );
    }

    private OtherListingsForArtistQuerySelections() {}
}
