/*
 * Builds a compact compiled GraphQL selection for another listing: its id, title, text title,
 * location, link and one show date. It mirrors the Listing side of the card fragment with the same
 * aliases, but it has no coordinates, no prices and no conditional fields.
 */
package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.EventLocation;
import com.garlenex.graphql.type.Show;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class OtherListingSelections {

    @NotNull
    public static final OtherListingSelections INSTANCE = new OtherListingSelections();

    @NotNull
    private static final List<CompiledSelection> dateFields;

    @NotNull
    private static final List<CompiledSelection> listingSelections;

    @NotNull
    private static final List<CompiledSelection> locationFields;

    static {
        // Requests only name, region and locality; unlike the card location, there are no
        // coordinates and no full condition.
        locationFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("name", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("region", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("locality", CompiledGraphQL.CompiledStringType).build()});
        // Each show contributes only its date-and-time string.
        dateFields = CollectionsKt.listOf(new CompiledField.Builder("dateAndTime", CompiledGraphQL.CompiledStringType).build());
        // eventId, titleAsHtml and eventLocation are aliased to id, title and location; the dates
        // list keeps its schema name, passes limit: 1 to ask for a single show, and is requested
        // whatever the query's variables are.
        listingSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("eventId", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).alias("id").build(), new CompiledField.Builder("titleAsHtml", CompiledGraphQL.CompiledStringType).alias("title").build(), new CompiledField.Builder("titleAsText", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("eventLocation", EventLocation.Companion.getType()).alias("location").selections(locationFields).build(), new CompiledField.Builder("url", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("availableDatesAndTimes", new CompiledListType(new CompiledNotNullType(Show.Companion.getType()))).arguments(CollectionsKt.listOf(new CompiledArgument("limit", 1, false))).selections(dateFields).build()});
    }

    private OtherListingSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return listingSelections;
    }
}
