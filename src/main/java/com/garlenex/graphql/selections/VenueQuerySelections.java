/*
 * Describes, for Apollo, a query that reaches a venue through listingsSearch. It filters by venues
 * holding the single id variable and asks for one listing per page. It selects results, a non-null
 * list of non-null listings, then each listing's venue, then __typename plus the
 * VenueResultSelections fields. The lists are declared innermost first because static initializers
 * run top to bottom and each list embeds the one above it. getSelections returns the outermost
 * list.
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
import com.garlenex.graphql.fragment.selections.VenueResultSelections;
import com.garlenex.graphql.type.Listing;
import com.garlenex.graphql.type.Results;
import com.garlenex.graphql.type.Venue;

import java.util.List;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public final class VenueQuerySelections {
  @NotNull
  public static final VenueQuerySelections INSTANCE = new VenueQuerySelections();

  /**
   * The Venue fragment's fields apply only when __typename reports Venue, the sole possible type
   * listed.
   */
  @NotNull
  private static final List<CompiledSelection> venueTypeFields = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledFragment.Builder("Venue", CollectionsKt.listOf("Venue")).selections(VenueResultSelections.INSTANCE.getSelections()).build());

  @NotNull
  private static final List<CompiledSelection> venueFields = CollectionsKt.listOf(new CompiledField.Builder("venue", Venue.Companion.getType()).selections(venueTypeFields).build());

  @NotNull
  private static final List<CompiledSelection> listingFields = CollectionsKt.listOf(new CompiledField.Builder("results", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(Listing.Companion.getType())))).selections(venueFields).build());

  /**
   * The id variable is wrapped in a one-element list under venues; perPage is the literal 1, not a
   * variable.
   */
  @NotNull
  private static final List<CompiledSelection> listingsSearchFields = CollectionsKt.listOf(new CompiledField.Builder("listingsSearch", new CompiledNotNullType(Results.Companion.getType())).arguments(CollectionsKt.listOf(new CompiledArgument("filters", MapsKt.mapOf(TuplesKt.to("venues", CollectionsKt.listOf(new CompiledVariable("id")))), false), new CompiledArgument("perPage", 1, false))).selections(listingFields).build());

  private VenueQuerySelections() {
  }

  @NotNull
  public final List<CompiledSelection> getSelections() {
    return listingsSearchFields;
  }
}
