/*
 * Builds the selection tree for an autosuggest query that asks for five root results for one
 * search term. The five are a listing count, suggested listings, categories, postal-code locations
 * and venues. Each root field is a separate entry in the final list. The nested lists are
 * assembled first because each field takes its child list through selections(). Listing and venue
 * items are read through ListingCardSelections and VenueResultSelections, so building this tree
 * also initializes those classes. The query depends on the variables term, territoryId and first.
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
import com.garlenex.graphql.fragment.selections.ListingCardSelections;
import com.garlenex.graphql.fragment.selections.VenueResultSelections;
import com.garlenex.graphql.type.Category;
import com.garlenex.graphql.type.CategoryConnection;
import com.garlenex.graphql.type.Listing;
import com.garlenex.graphql.type.PostalCode;
import com.garlenex.graphql.type.PostalCodeConnection;
import com.garlenex.graphql.type.Results;
import com.garlenex.graphql.type.Territory;
import com.garlenex.graphql.type.Venue;
import com.garlenex.graphql.type.VenueConnection;

import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class AutoSuggestQuerySelections {
    @NotNull
    public static final AutoSuggestQuerySelections INSTANCE;
    /**
     * Holds only the non-null total count, the sole field asked of the first listingsSearch.
     */
    @NotNull
    private static final List<CompiledSelection> totalSelections;

    /**
     * Holds listing items, which are read through a fragment named Listable.
     */
    @NotNull
    private static final List<CompiledSelection> listableSelections;

    @NotNull
    private static final List<CompiledSelection> resultsSelections;

    @NotNull
    private static final List<CompiledSelection> categorySelections;

    @NotNull
    private static final List<CompiledSelection> categoriesSelections;

    @NotNull
    private static final List<CompiledSelection> territorySelections;

    @NotNull
    private static final List<CompiledSelection> postalCodeSelections;

    @NotNull
    private static final List<CompiledSelection> postalCodesSelections;

    @NotNull
    private static final List<CompiledSelection> venueFragmentSelections;

    @NotNull
    private static final List<CompiledSelection> venuesSelections;

    @NotNull
    private static final List<CompiledSelection> suggestSelections;

    private AutoSuggestQuerySelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return suggestSelections;
    }

    static {
        // Singleton instance
        INSTANCE = new AutoSuggestQuerySelections();
        List<CompiledSelection> total;
        List<CompiledSelection> listable;
        List<CompiledSelection> results;
        List<CompiledSelection> category;
        List<CompiledSelection> categories;
        List<CompiledSelection> territory;
        List<CompiledSelection> postalCode;
        List<CompiledSelection> postalCodes;
        List<CompiledSelection> venueFragment;
        List<CompiledSelection> venues;
        List<CompiledSelection> suggest;
        total = CollectionsKt.listOf(new CompiledField.Builder("total", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build());
        totalSelections = total;
        // The Listable fragment names two possible types, Event and Listing. An item of either
        // type gets the listing card fields once its __typename matches.
        listable = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledFragment.Builder("Listable", CollectionsKt.listOf("Event", "Listing")).selections(ListingCardSelections.INSTANCE.getSelections()).build());
        listableSelections = listable;
        // The server field results is returned under the response key nodes. It is typed
        // [Listing!]!, so the list and every item in it are non-null.
        results = CollectionsKt.listOf(new CompiledField.Builder("results", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(Listing.Companion.getType())))).alias("nodes").selections(listable).build());
        resultsSelections = results;
        // The category and territory lists select the same three fields: a non-null id plus a
        // nullable name and imageUrl. They are kept separate because they hang under different
        // parent types.
        category = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(), new CompiledField.Builder("name", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("imageUrl", CompiledGraphQL.CompiledStringType).build());
        categorySelections = category;
        categories = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledListType(Category.Companion.getType())).selections(category).build());
        categoriesSelections = categories;
        territory = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(CompiledGraphQL.CompiledIntType)).build(), new CompiledField.Builder("name", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("imageUrl", CompiledGraphQL.CompiledStringType).build());
        territorySelections = territory;
        // A postal code carries locality and region plus its territory's id, name and imageUrl,
        // which come from the territory list built just above.
        postalCode = CollectionsKt.listOf(new CompiledField.Builder("locality", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("region", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("territory", Territory.Companion.getType()).selections(territory).build());
        postalCodeSelections = postalCode;
        postalCodes = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledListType(PostalCode.Companion.getType())).selections(postalCode).build());
        postalCodesSelections = postalCodes;
        venueFragment = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledFragment.Builder("Venue", CollectionsKt.listOf("Venue")).selections(VenueResultSelections.INSTANCE.getSelections()).build());
        venueFragmentSelections = venueFragment;
        // The venue nodes list and its entries are both nullable. Each entry is matched by
        // __typename against the Venue fragment.
        venues = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledListType(Venue.Companion.getType())).selections(venueFragment).build());
        venuesSelections = venues;
        // listingsSearch appears twice, so the aliases listings and suggestedListings keep their
        // response keys apart. The first passes perPage 0 and query $term and selects only total.
        // The second passes perPage $first and suggest $term and selects the result nodes. The
        // listing searches put territoryId inside a list under filters.territories, while
        // categories and venues pass it directly as filter.territory. postalCodes takes no
        // territory argument. All five root fields are non-null.
        suggest = CollectionsKt.listOf(new CompiledField.Builder("listingsSearch", new CompiledNotNullType(Results.Companion.getType())).alias("listings").arguments(CollectionsKt.listOf(new CompiledArgument("filters", MapsKt.mapOf(TuplesKt.to("territories", CollectionsKt.listOf(new CompiledVariable("territoryId")))), false), new CompiledArgument("perPage", 0, false), new CompiledArgument("query", new CompiledVariable("term"), false))).selections(total).build(), new CompiledField.Builder("listingsSearch", new CompiledNotNullType(Results.Companion.getType())).alias("suggestedListings").arguments(CollectionsKt.listOf(new CompiledArgument("filters", MapsKt.mapOf(TuplesKt.to("territories", CollectionsKt.listOf(new CompiledVariable("territoryId")))), false), new CompiledArgument("perPage", new CompiledVariable("first"), false), new CompiledArgument("suggest", new CompiledVariable("term"), false))).selections(results).build(), new CompiledField.Builder("categories", new CompiledNotNullType(CategoryConnection.Companion.getType())).alias("suggestedCategories").arguments(CollectionsKt.listOf(new CompiledArgument("filter", MapsKt.mapOf(TuplesKt.to("territory", new CompiledVariable("territoryId"))), false), new CompiledArgument("first", new CompiledVariable("first"), false), new CompiledArgument("suggest", new CompiledVariable("term"), false))).selections(categories).build(), new CompiledField.Builder("postalCodes", new CompiledNotNullType(PostalCodeConnection.Companion.getType())).alias("suggestedLocations").arguments(CollectionsKt.listOf(new CompiledArgument("first", new CompiledVariable("first"), false), new CompiledArgument("suggest", new CompiledVariable("term"), false))).selections(postalCodes).build(), new CompiledField.Builder("venues", new CompiledNotNullType(VenueConnection.Companion.getType())).alias("suggestedVenues").arguments(CollectionsKt.listOf(new CompiledArgument("filter", MapsKt.mapOf(TuplesKt.to("territory", new CompiledVariable("territoryId"))), false), new CompiledArgument("first", new CompiledVariable("first"), false), new CompiledArgument("suggest", new CompiledVariable("term"), false))).selections(venues).build());
        suggestSelections = suggest;
    }
}
