/*
 * Describes the fields a venue result fragment selects, including two nested objects. address
 * selects five nullable string parts, and image selects only url, which is called with a literal
 * argument. Both nested lists are built before the venue list that refers to them, and
 * getSelections returns the venue list.
 */
package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.Address;
import com.garlenex.graphql.type.Media;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class VenueResultSelections {
    @NotNull
    public static final VenueResultSelections INSTANCE = new VenueResultSelections();

    @NotNull
    private static final List<CompiledSelection> addressSelections;

    @NotNull
    private static final List<CompiledSelection> urlSelections;

    @NotNull
    private static final List<CompiledSelection> venueSelections;

    private VenueResultSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return venueSelections;
    }

    static {
        List<CompiledSelection> address;
        List<CompiledSelection> url;
        List<CompiledSelection> venue;
        // All five address parts are nullable strings, so a partial address is valid in the
        // result.
        address = CollectionsKt.listOf(new CompiledField.Builder("streetAddress", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("extendedAddress", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("locality", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("region", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("postalCode", CompiledGraphQL.CompiledStringType).build());
        addressSelections = address;
        // noQuery is passed as the constant true rather than as a variable, so every use of this
        // fragment requests url the same way.
        url = CollectionsKt.listOf(new CompiledField.Builder("url", CompiledGraphQL.CompiledStringType).arguments(CollectionsKt.listOf(new CompiledArgument("noQuery", Boolean.TRUE, false))).build());
        urlSelections = url;
        // image is the only non-null field here; id, name, website, address and both coordinates
        // may come back null. The coordinates use the Float scalar type.
        venue = CollectionsKt.listOf(new CompiledField.Builder("id", CompiledGraphQL.CompiledIntType).build(), new CompiledField.Builder("name", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("website", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("address", Address.Companion.getType()).selections(address).build(), new CompiledField.Builder("geocodeLatitude", CompiledGraphQL.CompiledFloatType).build(), new CompiledField.Builder("geocodeLongitude", CompiledGraphQL.CompiledFloatType).build(), new CompiledField.Builder("image", new CompiledNotNullType(Media.Companion.getType())).selections(url).build());
        venueSelections = venue;
    }
}
