/*
 * Builds the compiled selections for a listingsSearch query that looks up listings for one artist
 * while leaving out one event, and selects only the results list, shaped by the
 * OtherListingSelections fragment. The static block works inside-out: typename and fragment, then
 * the results field, then the root field with its arguments, each step reading the list made
 * before it. It matches the venue query except that the filter key is artists, fed by an artistId
 * variable.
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
import com.garlenex.graphql.fragment.selections.OtherListingSelections;
import com.garlenex.graphql.type.Listing;
import com.garlenex.graphql.type.Results;

import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

@SuppressWarnings("unchecked")
public final class OtherListingsForArtistQuerySelections {
    public static final OtherListingsForArtistQuerySelections INSTANCE;
    private static final List<CompiledSelection> typenameAndListingFragment;
    private static final List<CompiledSelection> resultsFields;
    private static final List<CompiledSelection> listingsSearchSelections;

    static {
        INSTANCE = new OtherListingsForArtistQuerySelections();

        // __typename sits beside the inline fragment on Listing so the parser can check each
        // result's concrete type before applying the fragment fields taken from
        // OtherListingSelections.
        typenameAndListingFragment = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(),
                (new CompiledFragment.Builder("Listing", CollectionsKt.listOf("Listing")))
                        .selections(OtherListingSelections.INSTANCE.getSelections())
                        .build()
        );

        // results is a non-null list of non-null Listing objects. No total or aggregates are
        // selected.
        resultsFields = CollectionsKt.listOf(
                (new CompiledField.Builder("results", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(Listing.Companion.getType())))))
                        .selections(typenameAndListingFragment)
                        .build()

        );
        // filters is an input object built inline: excludeEvents and artists each wrap a single
        // variable in a one-element list, so a request passes one eventExcludeId and one artistId.
        // perPage 5 and sortBy upcoming are literals, fixed for every request.
        listingsSearchSelections = CollectionsKt.listOf(
                (new CompiledField.Builder("listingsSearch", new CompiledNotNullType(Results.Companion.getType())))
                        .arguments(CollectionsKt.listOf(
                                new CompiledArgument("filters", MapsKt.mapOf(
                                        new Pair[]{
                                                TuplesKt.to(
                                                        "excludeEvents",
                                                        CollectionsKt.listOf(
                                                        new CompiledVariable("eventExcludeId"))
                                                ),
                                                TuplesKt.to(
                                                        "artists",
                                                        CollectionsKt.listOf(new CompiledVariable("artistId"))
                                                )
                                    }), false),
                                new CompiledArgument("perPage", 5, false),
                                new CompiledArgument("sortBy", "upcoming", false)
                        ))
                        .selections(resultsFields)
                        .build()
        );
    }

    private OtherListingsForArtistQuerySelections() {}

    public final List<CompiledSelection> getSelections() {
        // Returns the root list built once in the static block; every caller shares it.
        return listingsSearchSelections;
    }
}
