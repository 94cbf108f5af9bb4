/*
 * Lists the fields that a single rush show selects. The list ends with an offers list whose items
 * are read through the Offer fragment selections taken from OfferResultSelections. The offer list
 * is built first because the offers field takes it as its sub-selection, and getSelections returns
 * only the show-level list.
 */
package com.garlenex.graphql.fragment.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.garlenex.graphql.type.BigDecimal;
import com.garlenex.graphql.type.Date;
import com.garlenex.graphql.type.Offer;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class RushShowResultSelections {
    @NotNull
    public static final RushShowResultSelections INSTANCE = new RushShowResultSelections();

    @NotNull
    private static final List<CompiledSelection> offerSelections;

    @NotNull
    private static final List<CompiledSelection> showSelections;

    private RushShowResultSelections() {
    }

    @NotNull
    public final List<CompiledSelection> getSelections() {
        return showSelections;
    }

    static {
        List<CompiledSelection> offer;
        List<CompiledSelection> show;
        // __typename comes before the Offer fragment so that each offer's type can be checked
        // against the fragment's one possible type, Offer.
        offer = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledFragment.Builder("Offer", CollectionsKt.listOf("Offer")).selections(OfferResultSelections.INSTANCE.getSelections()).build());
        offerSelections = offer;
        // Only admissionType and daypart are non-null; id, the time strings, onDate and
        // minOurPrice may all be null. offers is typed [Offer!]: the list itself may be null, but
        // no element inside it may be.
        show = CollectionsKt.listOf(new CompiledField.Builder("id", CompiledGraphQL.CompiledIntType).build(), new CompiledField.Builder("fuzzyTime", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("admissionType", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("calendarDateAndTime", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("localShowTime", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("dayOfWeek", CompiledGraphQL.CompiledStringType).build(), new CompiledField.Builder("daypart", new CompiledNotNullType(CompiledGraphQL.CompiledStringType)).build(), new CompiledField.Builder("onDate", Date.Companion.getType()).build(), new CompiledField.Builder("minOurPrice", BigDecimal.Companion.getType()).build(), new CompiledField.Builder("offers", new CompiledListType(new CompiledNotNullType(Offer.Companion.getType()))).selections(offer).build());
        showSelections = show;
    }
}
