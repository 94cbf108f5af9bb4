/*
 * Defines the compiled GraphQL selections for a listing card, which other selection sets share
 * through getSelections. Card-wide fields come first, then one fragment for the Listing type and
 * one for the Event type. Aliasing makes both fragments answer with id, location and
 * upcomingShows, so either type parses into the same shape. Several fields are requested only when
 * the query's boolean variable listing or full is true. The static block builds the leaf lists
 * before the lists that embed them.
 */
package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledCondition;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.Category;
import com.garlenex.graphql.type.Date;
import com.garlenex.graphql.type.EventLocation;
import com.garlenex.graphql.type.Event_Location;
import com.garlenex.graphql.type.Show;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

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
        // Selected under categories, so a card carries only the ids of its categories.
        idSelections = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build());
        // Coordinates come back as latitude and longitude, and only when the variable full is
        // true; a query with full false still gets name, region and locality.
        listingLocationFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("name", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("region", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("locality", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("geocodeLatitude", CompiledGraphQL.CompiledFloatType).alias("latitude").condition(CollectionsKt.listOf(new CompiledCondition("full", false))).build(), new CompiledField.Builder("geocodeLongitude", CompiledGraphQL.CompiledFloatType).alias("longitude").condition(CollectionsKt.listOf(new CompiledCondition("full", false))).build()});
        // Fields of each upcoming show for the Listing fragment; every field is nullable,
        // including id.
        dateFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("date", Date.Companion.getType()).build(), new CompiledField.Builder("timeNote", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("ourPrice", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("fullPrice", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("dateAndTime", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("id", CompiledGraphQL.CompiledIntType).build()});
        // On Listing, eventId and eventLocation are renamed to id and location, and
        // availableDatesAndTimes is renamed to upcomingShows and requested only when the variable
        // listing is true; the shows list itself may be null, but its items may not.
        eventSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("eventId", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).alias("id").build(), new CompiledField.Builder("eventLocation", EventLocation.Companion.getType()).alias("location").selections(listingLocationFields).build(), new CompiledField.Builder("availableDatesAndTimes", new CompiledListType(new CompiledNotNullType(Show.Companion.getType()))).alias("upcomingShows").condition(CollectionsKt.listOf(new CompiledCondition("listing", false))).selections(dateFields).build()});
        // Holds the same five fields and full condition as listingLocationFields, applied to the
        // Event type's Event_Location, so both fragments give the same location shape.
        venueLocationFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("name", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("region", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("locality", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("geocodeLatitude", CompiledGraphQL.CompiledFloatType).alias("latitude").condition(CollectionsKt.listOf(new CompiledCondition("full", false))).build(), new CompiledField.Builder("geocodeLongitude", CompiledGraphQL.CompiledFloatType).alias("longitude").condition(CollectionsKt.listOf(new CompiledCondition("full", false))).build()});
        // Holds the same six fields as dateFields and is used for the shows in the Event fragment.
        showDateFields = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("date", Date.Companion.getType()).build(), new CompiledField.Builder("timeNote", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("ourPrice", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("fullPrice", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("dateAndTime", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("id", CompiledGraphQL.CompiledIntType).build()});
        // Event already exposes id and location under those names, so only availableDatesAndTimes
        // needs an alias; this line must run after venueLocationFields and showDateFields, which
        // it embeds.
        eventFragmentSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(), new CompiledField.Builder("location", Event_Location.Companion.getType()).selections(venueLocationFields).build(), new CompiledField.Builder("availableDatesAndTimes", new CompiledListType(new CompiledNotNullType(Show.Companion.getType()))).alias("upcomingShows").condition(CollectionsKt.listOf(new CompiledCondition("listing", false))).selections(showDateFields).build()});
        // __typename lets the parser choose between the Listing and Event fragments; titleAsHtml
        // becomes title, and hasFreeOffers, valueTag and categories are requested only when
        // listing is true. This list is built last because it embeds eventSelections and
        // eventFragmentSelections, and other selection sets read it through getSelections.
        cardSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("imageUrl", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("titleAsHtml", CompiledGraphQL.CompiledStringType).alias("title").build(), new CompiledField.Builder("titleAsText", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("headlineAsHtml", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("headlineAsText", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("soldOut", CompiledGraphQL.CompiledBooleanType).build(), new CompiledField.Builder("hasFreeOffers", CompiledGraphQL.CompiledBooleanType).condition(CollectionsKt.listOf(new CompiledCondition("listing", false))).build(), new CompiledField.Builder("valueTag", CompiledGraphQL.CompiledStringType).condition(CollectionsKt.listOf(new CompiledCondition("listing", false))).build(), new CompiledField.Builder("fullPrice", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("ourPrice", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("categories", new CompiledListType(new CompiledNotNullType(Category.Companion.getType()))).condition(CollectionsKt.listOf(new CompiledCondition("listing", false))).selections(idSelections).build(), new CompiledField.Builder("url", CompiledGraphQL.CompiledStringType).build(), new CompiledFragment.Builder("Listing", CollectionsKt.listOf("Listing")).selections(eventSelections).build(), new CompiledFragment.Builder("Event", CollectionsKt.listOf("Event")).selections(eventFragmentSelections).build()});
    }

    private ListingCardSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        // Returns the single list built at class load, so every caller gets the same instance.
        return cardSelections;
    }
}
