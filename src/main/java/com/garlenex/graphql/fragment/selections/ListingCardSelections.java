package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledCondition;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.Category;
import com.garlenex.graphql.type.Date;
import com.garlenex.graphql.type.EventLocation;
import com.garlenex.graphql.type.Event_Location;
import com.garlenex.graphql.type.Show;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Selections for a card that may be an Event or a Listing. Shared fields come first, then one
 * fragment per concrete type.
 */
public final class ListingCardSelections {

    @NotNull
    public static final ListingCardSelections INSTANCE = new ListingCardSelections();

    @NotNull
    private static final List<CompiledSelection> cardSelections;

    @NotNull
    private static final List<CompiledSelection> dateFields;

    @NotNull
    private static final List<CompiledSelection> eventFragmentSelections;

    @NotNull
    private static final List<CompiledSelection> eventSelections;

    @NotNull
    private static final List<CompiledSelection> idSelections;

    @NotNull
    private static final List<CompiledSelection> listingLocationFields;

    @NotNull
    private static final List<CompiledSelection> showDateFields;

    @NotNull
    private static final List<CompiledSelection> venueLocationFields;

    static {
        idSelections = CollectionsKt.e(new CompiledField.Builder("id", CompiledGraphQL.b(CompiledGraphQL.b)).c());
        // Latitude and longitude carry CompiledCondition("full", false), so they depend on the
        // operation's "full" variable. Name, region and locality do not.
        listingLocationFields = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("name", CompiledGraphQL.a).c(), new CompiledField.Builder("region", CompiledGraphQL.a).c(), new CompiledField.Builder("locality", CompiledGraphQL.a).c(), new CompiledField.Builder("geocodeLatitude", CompiledGraphQL.c).a("latitude").d(CollectionsKt.e(new CompiledCondition("full", false))).c(), new CompiledField.Builder("geocodeLongitude", CompiledGraphQL.c).a("longitude").d(CollectionsKt.e(new CompiledCondition("full", false))).c()});
        // Same six fields as showDateFields. The two lists are separate, so editing one leaves the
        // other unchanged.
        dateFields = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("date", Date.Companion.getType()).c(), new CompiledField.Builder("timeNote", CompiledGraphQL.a).c(), new CompiledField.Builder("ourPrice", CompiledGraphQL.a).c(), new CompiledField.Builder("fullPrice", CompiledGraphQL.a).c(), new CompiledField.Builder("dateAndTime", CompiledGraphQL.a).c(), new CompiledField.Builder("id", CompiledGraphQL.b).c()});
        // Used by the Listing fragment. Its field names (eventId, eventLocation) and nested lists
        // differ from the Event side, so a new field must be added to both. Upcoming dates depend
        // on the "listing" variable.
        eventSelections = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("eventId", CompiledGraphQL.b(CompiledGraphQL.b)).a("id").c(), new CompiledField.Builder("eventLocation", EventLocation.Companion.getType()).a("location").e(listingLocationFields).c(), new CompiledField.Builder("availableDatesAndTimes", CompiledGraphQL.a(CompiledGraphQL.b(Show.Companion.getType()))).a("upcomingShows").d(CollectionsKt.e(new CompiledCondition("listing", false))).e(dateFields).c()});
        // Mirrors listingLocationFields, including the "full" condition on coordinates, but
        // belongs to the Event fragment.
        venueLocationFields = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("name", CompiledGraphQL.a).c(), new CompiledField.Builder("region", CompiledGraphQL.a).c(), new CompiledField.Builder("locality", CompiledGraphQL.a).c(), new CompiledField.Builder("geocodeLatitude", CompiledGraphQL.c).a("latitude").d(CollectionsKt.e(new CompiledCondition("full", false))).c(), new CompiledField.Builder("geocodeLongitude", CompiledGraphQL.c).a("longitude").d(CollectionsKt.e(new CompiledCondition("full", false))).c()});
        showDateFields = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("date", Date.Companion.getType()).c(), new CompiledField.Builder("timeNote", CompiledGraphQL.a).c(), new CompiledField.Builder("ourPrice", CompiledGraphQL.a).c(), new CompiledField.Builder("fullPrice", CompiledGraphQL.a).c(), new CompiledField.Builder("dateAndTime", CompiledGraphQL.a).c(), new CompiledField.Builder("id", CompiledGraphQL.b).c()});
        // Event counterpart of eventSelections. Upcoming dates again depend on the "listing"
        // variable.
        eventFragmentSelections = CollectionsKt.m(new CompiledField[]{new CompiledField.Builder("id", CompiledGraphQL.b(CompiledGraphQL.b)).c(), new CompiledField.Builder("location", Event_Location.Companion.getType()).e(venueLocationFields).c(), new CompiledField.Builder("availableDatesAndTimes", CompiledGraphQL.a(CompiledGraphQL.b(Show.Companion.getType()))).a("upcomingShows").d(CollectionsKt.e(new CompiledCondition("listing", false))).e(showDateFields).c()});
        // __typename is first so the Listing and Event fragments at the end can be matched to the
        // concrete type. hasFreeOffers, valueTag and categories depend on the "listing" variable,
        // and categories fetch only ids.
        cardSelections = CollectionsKt.m(new CompiledSelection[]{new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a)).c(), new CompiledField.Builder("imageUrl", CompiledGraphQL.a).c(), new CompiledField.Builder("titleAsHtml", CompiledGraphQL.a).a("title").c(), new CompiledField.Builder("titleAsText", CompiledGraphQL.a).c(), new CompiledField.Builder("headlineAsHtml", CompiledGraphQL.a).c(), new CompiledField.Builder("headlineAsText", CompiledGraphQL.a).c(), new CompiledField.Builder("soldOut", CompiledGraphQL.d).c(), new CompiledField.Builder("hasFreeOffers", CompiledGraphQL.d).d(CollectionsKt.e(new CompiledCondition("listing", false))).c(), new CompiledField.Builder("valueTag", CompiledGraphQL.a).d(CollectionsKt.e(new CompiledCondition("listing", false))).c(), new CompiledField.Builder("fullPrice", CompiledGraphQL.a).c(), new CompiledField.Builder("ourPrice", CompiledGraphQL.a).c(), new CompiledField.Builder("categories", CompiledGraphQL.a(CompiledGraphQL.b(Category.Companion.getType()))).d(CollectionsKt.e(new CompiledCondition("listing", false))).e(idSelections).c(), new CompiledField.Builder("url", CompiledGraphQL.a).c(), new CompiledFragment.Builder("Listing", CollectionsKt.e("Listing")).b(eventSelections).a(), new CompiledFragment.Builder("Event", CollectionsKt.e("Event")).b(eventFragmentSelections).a()});
    }

    private ListingCardSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return cardSelections;
    }
}
