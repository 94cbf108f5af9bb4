package com.garlenex.graphql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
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

/**
 * Looks a venue up through listingsSearch. Lists are declared inner to outer because each
 * initializer reads the one before it.
 */
public final class VenueQuerySelections {
  /**
   * "__typename" is selected next to the Venue fragment, whose fields apply only when the type
   * condition "Venue" matches.
   */
  @NotNull
  private static final List<CompiledSelection> venueTypeFields = CollectionsKt.m(new CompiledField.Builder("__typename", CompiledGraphQL.b(CompiledGraphQL.a)).c(), new CompiledFragment.Builder("Venue", CollectionsKt.e("Venue")).b(VenueResultSelections.INSTANCE.getSelections()).a());

  @NotNull
  private static final List<CompiledSelection> venueFields = CollectionsKt.e(new CompiledField.Builder("venue", Venue.Companion.getType()).e(venueTypeFields).c());

  @NotNull
  private static final List<CompiledSelection> listingFields = CollectionsKt.e(new CompiledField.Builder("results", CompiledGraphQL.b(CompiledGraphQL.a(CompiledGraphQL.b(Listing.Companion.getType())))).e(venueFields).c());

  /**
   * The "id" variable is the single entry in the "venues" filter, and perPage is fixed at 1, so at
   * most one listing's venue comes back.
   */
  @NotNull
  private static final List<CompiledSelection> listingsSearchFields = CollectionsKt.e(new CompiledField.Builder("listingsSearch", CompiledGraphQL.b(Results.Companion.getType())).b(CollectionsKt.m(new CompiledArgument("filters", MapsKt.e(TuplesKt.a("venues", CollectionsKt.e(new CompiledVariable("id")))), false, 4, null), new CompiledArgument("perPage", 1, false, 4, null))).e(listingFields).c());

  private VenueQuerySelections() {
  }
}
