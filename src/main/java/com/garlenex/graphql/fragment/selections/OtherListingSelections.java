package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.EventLocation;
import com.garlenex.graphql.type.Show;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Selections for a compact listing summary: id, title, location, url and dates.
 */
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
        // Only name, region and locality. Unlike the card selections, there are no coordinates and
        // no "full" condition.
        locationFields = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("name", CompiledGraphQL.a).c(), new CompiledField.Builder("region", CompiledGraphQL.a).c(), new CompiledField.Builder("locality", CompiledGraphQL.a).c()});
        dateFields = CollectionsKt.e(new CompiledField.Builder("dateAndTime", CompiledGraphQL.a).c());
        // availableDatesAndTimes passes the argument limit with value 1 and selects only
        // dateAndTime. Unlike the card version, it has no "listing" condition.
        listingSelections = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("eventId", CompiledGraphQL.b(CompiledGraphQL.b)).a("id").c(), new CompiledField.Builder("titleAsHtml", CompiledGraphQL.a).a("title").c(), new CompiledField.Builder("titleAsText", CompiledGraphQL.a).c(), new CompiledField.Builder("eventLocation", EventLocation.Companion.getType()).a("location").e(locationFields).c(), new CompiledField.Builder("url", CompiledGraphQL.a).c(), new CompiledField.Builder("availableDatesAndTimes", CompiledGraphQL.a(CompiledGraphQL.b(Show.Companion.getType()))).b(CollectionsKt.e(new CompiledArgument("limit", 1, false, 4, null))).e(dateFields).c()});
    }

    private OtherListingSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return listingSelections;
    }
}
